// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// the connection client that t tells about the player's release.
package com.google.android.youtube.player.a;

public interface d {

    void a(boolean finishing);

    void d();
}
