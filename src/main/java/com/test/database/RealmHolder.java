/*
 * Opens one shared Realm database at schema version 6 through a lazily created, lock-guarded
 * instance; when the stored schema needs migration, the configuration deletes the local database
 * rather than migrating it.
 */
package com.test.database;

import com.test.Utils.FragmentNavigator;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmHolder {

    private static RealmHolder instance;
    private final Realm realm;

    public RealmHolder() {
        // Realm must be initialised with a context before any configuration or instance is built.
        Realm.init(FragmentNavigator.getContext());
        RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(6).deleteRealmIfMigrationNeeded().build();
        realm = Realm.getInstance(config);
    }

    public static RealmHolder getInstance() {
        if (instance == null) {
            synchronized (RealmHolder.class) {
                if (instance == null) {
                    instance = new RealmHolder();
                }
            }
        }
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }
}
