// Stand-in for Realm Java (io.realm): the list type of model fields that hold other objects or
// values; an ordinary list here.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
