// Stand-in for Realm Java (io.realm), which no registry here serves: the base class of stored
// model classes. Objects stored in the in-process store (see Realm) are kept as they are.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
