// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the editor's events go to the analytics hook that the app registers (see h.c).
package com.xinlan.imageeditlibrary.editimage.utils;

import com.xinlan.imageeditlibrary.editimage.h.c;

public class Analytics {

    public static void trackEvent(String event, String category, String details) {
        c.a hook = c.current();
        // Events sent before a hook is registered are dropped, not queued.
        if (hook != null) {
            hook.a(event, category, details);
        }
    }
}
