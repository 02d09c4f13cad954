// Stand-in for Realm Java (io.realm), which no registry here serves: an in-process object store.
// Each configuration name has one store for the whole process; it holds the stored objects of
// each model class, changes only inside a write transaction, and answers queries on the objects'
// fields. Nothing is written to disk, so the store starts empty in each process.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static volatile Context applicationContext;
    private static final Map<String, Realm> stores = new HashMap<>();

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<RealmModel>> objects = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (stores) {
            // One instance per name is shared by every thread here, while Realm Java gives each
            // thread its own instance and throws when an instance is used from a thread other than
            // the one that opened it.
            Realm realm = stores.get(configuration.name);
            if (realm == null) {
                realm = new Realm(configuration);
                stores.put(configuration.name, realm);
            } else if (realm.configuration.schemaVersion != configuration.schemaVersion) {
                if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Migration is required: schema version "
                            + realm.configuration.schemaVersion + " is open, " + configuration.schemaVersion + " was asked for");
                }
                realm = new Realm(configuration);
                stores.put(configuration.name, realm);
            }
            return realm;
        }
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        writeLock.unlock();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores each object (and the objects it links to) unless it is stored already. */
    public void insertOrUpdate(Collection<? extends RealmModel> items) {
        checkInTransaction();
        for (RealmModel item : items) {
            store(item);
        }
    }

    /**
     * The caller gets back the very object it passed in, whereas Realm Java returns a separate
     * managed copy and leaves the argument unmanaged.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store(object);
        return object;
    }

    private void store(RealmModel item) {
        if (item == null) return;
        synchronized (objects) {
            List<RealmModel> list = objects.get(item.getClass());
            if (list == null) {
                list = new ArrayList<>();
                objects.put(item.getClass(), list);
            }
            // Only the identical instance counts as already stored, so two different objects with
            // the same primary key are both kept; Realm Java's insertOrUpdate and
            // copyToRealmOrUpdate update the existing row that has that primary key instead.
            for (RealmModel stored : list) {
                if (stored == item) return;
            }
            list.add(item);
        }
        // Linked objects are stored with their owner, as Realm copies the whole object graph.
        for (Class<?> c = item.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(item);
                    if (value instanceof RealmModel) {
                        store((RealmModel) value);
                    } else if (value instanceof RealmList) {
                        for (Object element : (RealmList<?>) value) {
                            if (element instanceof RealmModel) store((RealmModel) element);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Copy of the stored objects of one class, in insertion order. */
    <E extends RealmModel> List<E> stored(Class<E> clazz) {
        synchronized (objects) {
            List<RealmModel> list = objects.get(clazz);
            List<E> out = new ArrayList<>();
            if (list != null) {
                for (RealmModel item : list) out.add(clazz.cast(item));
            }
            return out;
        }
    }

    void remove(Collection<? extends RealmModel> items) {
        checkInTransaction();
        Map<RealmModel, Boolean> gone = new IdentityHashMap<>();
        for (RealmModel item : items) gone.put(item, true);
        synchronized (objects) {
            for (List<RealmModel> list : objects.values()) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (gone.containsKey(list.get(i))) list.remove(i);
                }
            }
        }
    }
}
