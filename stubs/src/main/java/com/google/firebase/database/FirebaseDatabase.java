// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// which no registry here serves: one in-process tree shared by the whole app, so a write made
// through any reference reaches every listener on that path. No server is contacted.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    final Tree tree = new Tree();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, "");
    }

    public DatabaseReference getReference(String path) {
        // Paths holding . # $ [ ] pass here; Firebase throws.
        return new DatabaseReference(tree, Tree.normalize(path));
    }
}
