// Stand-in for the Firebase Realtime Database client: an error handed to listeners. The
// in-process tree never cancels a listener, so none is created today.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
