/*
 * Keeps one shared Firebase Realtime Database root reference and one FirebaseAuth handle in a
 * lazily created object, and changes a "LiveUsers" counter node through database transactions.
 * getInstance builds the object under a class lock and fills both fields through initFirebase
 * before handing it out; both counter methods reach the database through getInstance, so they
 * share that reference. Each counter method treats a missing value as 0, writes a clamped result,
 * and ignores the completion result.
 */
package com.test.database;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.test.Activities.BaseActivity;
import com.test.Utils.FragmentNavigator;

public class LiveUserCounter {

    private static LiveUserCounter instance;
    private DatabaseReference database;
    private FirebaseAuth auth;

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * passed the first test from each building an object.
     */
    public static LiveUserCounter getInstance() {
        if (instance == null) {
            synchronized (LiveUserCounter.class) {
                if (instance == null) {
                    instance = new LiveUserCounter();
                    instance.initFirebase();
                }
            }
        }
        return instance;
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
    }

    public void signInWithToken(String token) {
        // The listener is tied to the current context, which must be a BaseActivity or the cast
        // throws; an activity-scoped listener is dropped when that activity stops.
        auth.signInWithCustomToken(token).addOnCompleteListener((BaseActivity) FragmentNavigator.getContext(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    auth.getCurrentUser();
                }
            }
        });
    }

    public DatabaseReference getDatabase() {
        return database;
    }

    public void incrementLiveUsers() {
        DatabaseReference liveUsersRef = getInstance().getDatabase().child("LiveUsers");
        liveUsersRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // An absent node (or one not cached yet) counts as 0, so the counter is created here;
                // when the server holds another value the transaction runs again with it.
                if (mutableData.getValue() == null) mutableData.setValue(0L);
                // Worked example: a stored 4 becomes 5 here.
                long currentValue = (Long) mutableData.getValue();
                long newValue = currentValue + 1;
                // Only a wrap past Long.MAX_VALUE gives a non-positive sum, and in that case 1 is
                // written instead.
                mutableData.setValue(newValue > 0 ? newValue : 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {}
        });
    }

    public void decrementLiveUsers() {
        DatabaseReference liveUsersRef = getInstance().getDatabase().child("LiveUsers");
        liveUsersRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    mutableData.setValue(0L);
                }

                // A stored 0 gives -1 here, which the next step turns back into 0.
                long currentValue = (Long) mutableData.getValue();
                long newValue = currentValue - 1;
                // Ensure it doesn't go below 0
                mutableData.setValue(newValue < 0 ? 0 : newValue);

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                  DataSnapshot currentData) {
            }
        });
    }

}
