// Stand-in for the Firebase Realtime Database client: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {

    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return Tree.copy(value);
    }

    public void setValue(Object value) {
        this.value = Tree.convert(value);
    }
}
