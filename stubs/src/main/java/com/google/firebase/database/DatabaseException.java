// Stand-in for the Firebase Realtime Database client: the unchecked error it throws for values
// it cannot store.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
