// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the hook through which the app records the editor's analytics events (names as the app calls
// them).
package com.xinlan.imageeditlibrary.editimage.h;

public class c {

    public interface a {
        void a(String event, String category, String details);
    }

    /**
     * volatile so a hook set on one thread is seen by callers on any other. It stays null until
     * the app sets one.
     */
    private static volatile a hook;

    /**
     * This replaces any earlier hook; passing null removes it.
     */
    public static void a(a analyticsHook) {
        hook = analyticsHook;
    }

    public static a current() {
        return hook;
    }
}
