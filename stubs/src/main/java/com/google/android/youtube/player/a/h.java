// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// the playback-event callbacks of the embedded player, which t hands on to a PlaybackEventListener.
package com.google.android.youtube.player.a;

import android.os.RemoteException;

public interface h {

    void a() throws RemoteException;

    void a(int positionMillis) throws RemoteException;

    void a(boolean buffering) throws RemoteException;

    void b() throws RemoteException;

    void c() throws RemoteException;

    abstract class a_2 implements h {
    }
}
