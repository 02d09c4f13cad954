// Stand-in for Realm Java (io.realm): marker of a class that the store (see Realm) can hold.
package io.realm;

public interface RealmModel {
}
