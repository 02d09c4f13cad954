// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// the player-state callbacks of the embedded player, which t hands on to a PlayerStateChangeListener.
package com.google.android.youtube.player.a;

import android.os.RemoteException;

public interface i {

    void a() throws RemoteException;

    void a(String videoId) throws RemoteException;

    void b() throws RemoteException;

    void b(String errorReason) throws RemoteException;

    void c() throws RemoteException;

    void d() throws RemoteException;

    abstract class a_2 implements i {
    }
}
