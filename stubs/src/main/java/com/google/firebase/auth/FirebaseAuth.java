// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// here serves. Plain stand-in: a custom-token sign-in succeeds locally for any non-empty token
// and keeps a signed-in user for the process; no server is contacted and the token is not checked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        synchronized (this) {
            // Later tokens keep this user; Firebase's user id comes from the token.
            if (currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString());
            }
            return Tasks.forResult(new AuthResult(currentUser));
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
