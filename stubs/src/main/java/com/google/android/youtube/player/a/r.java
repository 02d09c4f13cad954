// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// the unchecked exception that carries a RemoteException from the embedded player to t's callers.
package com.google.android.youtube.player.a;

import android.os.RemoteException;

public final class r extends RuntimeException {

    public r(RemoteException cause) {
        super(cause);
    }
}
