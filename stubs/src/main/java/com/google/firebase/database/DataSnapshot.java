// Stand-in for the Firebase Realtime Database client: an immutable copy of one location of the
// in-process tree (see FirebaseDatabase).
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Boolean, Long, Double, String, a HashMap of the children, or null when absent. */
    public Object getValue() {
        // Children stored from a list come back here as a map keyed "0", "1", ...; Firebase hands
        // such array-like children back as a List.
        return Tree.copy(value);
    }
}
