// Stand-in for the Firebase Realtime Database client: a writable location of the in-process tree
// (see FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static int pushCounter;

    DatabaseReference(Tree tree, String path) {
        super(tree, path);
    }

    public DatabaseReference child(String pathString) {
        String child = Tree.normalize(pathString);
        return new DatabaseReference(tree, path.isEmpty() ? child : path + "/" + child);
    }

    /** A child with a new key that sorts after every key pushed before it in this process. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        // A counter follows the time, so ids made in the same millisecond still sort in order.
        int counter = pushCounter;
        for (int i = 11; i >= 8; i--) {
            id[i] = PUSH_CHARS.charAt(counter % 64);
            counter /= 64;
        }
        for (int i = 12; i < 20; i++) {
            id[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(id);
    }

    public String getKey() {
        String[] keys = Tree.parts(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /**
     * The task is already complete here; Firebase completes it only after the server write.
     */
    public Task<Void> setValue(Object value) {
        tree.set(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        tree.set(path, null);
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        tree.transact(path, handler);
    }
}
