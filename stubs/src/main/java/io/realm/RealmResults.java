// Stand-in for Realm Java (io.realm): the objects a query found (see Realm, RealmQuery).
package io.realm;

import java.util.ArrayList;

/**
 * A fixed snapshot here, while Realm results update live.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    /** Removes the found objects from the store; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.remove(this);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
