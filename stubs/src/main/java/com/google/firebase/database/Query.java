// Stand-in for the Firebase Realtime Database client: a readable location of the in-process
// tree (see FirebaseDatabase), with value listeners.
package com.google.firebase.database;

public class Query {

    final Tree tree;
    final String path;

    Query(Tree tree, String path) {
        this.tree = tree;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(path, listener);
    }

    /** Children are kept and handed out in key order, so this is the same location. */
    public Query orderByKey() {
        return new Query(tree, path);
    }
}
