// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// a wrapper that carries an object (the player's view) across the embedded player's interface.
package com.google.android.youtube.player.a;

public final class w {

    private final Object a;

    public w(Object wrapped) {
        this.a = wrapped;
    }

    /** The object held by wrapper, or null for no wrapper. */
    public static Object a(w wrapper) {
        return wrapper == null ? null : wrapper.a;
    }
}
