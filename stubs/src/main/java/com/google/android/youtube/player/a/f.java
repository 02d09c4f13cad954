// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// the embedded player that t drives; every call may fail with a RemoteException.
package com.google.android.youtube.player.a;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface f {

    void a(boolean finishing) throws RemoteException;

    void a(Configuration configuration) throws RemoteException;

    void a(h listener) throws RemoteException;

    void a(i listener) throws RemoteException;

    void a(String playerStyle) throws RemoteException;

    boolean a(int keyCode, KeyEvent event) throws RemoteException;

    boolean a(Bundle state) throws RemoteException;

    void b(String videoId, int timeMillis) throws RemoteException;

    void b(boolean fullscreen) throws RemoteException;

    boolean b(int keyCode, KeyEvent event) throws RemoteException;

    void c(int timeMillis) throws RemoteException;

    void e(boolean enabled) throws RemoteException;

    void l() throws RemoteException;

    void m() throws RemoteException;

    void n() throws RemoteException;

    void o() throws RemoteException;

    void p() throws RemoteException;

    void q() throws RemoteException;

    Bundle r() throws RemoteException;

    w s() throws RemoteException;
}
