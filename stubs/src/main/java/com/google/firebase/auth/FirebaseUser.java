// Stand-in for Firebase Authentication: the signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
