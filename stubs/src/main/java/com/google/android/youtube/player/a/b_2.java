// Stand-in for an internal part of the YouTube Android Player API (package com.google.android.youtube.player.a,
// known only by the names that the library file t.java in this tree uses), which no registry here serves:
// the argument check that t uses.
package com.google.android.youtube.player.a;

public final class b_2 {

    private b_2() {
    }

    /** Returns reference, or throws NullPointerException with message when it is null. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
