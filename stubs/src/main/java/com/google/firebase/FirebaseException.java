// Stand-in for Firebase common (com.google.firebase:firebase-common), which no registry here
// serves: the base exception of the Firebase libraries.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
