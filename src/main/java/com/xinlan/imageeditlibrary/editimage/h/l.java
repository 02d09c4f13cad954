// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the hook through which the app shares an edited image to Facebook (names as the app calls them).
package com.xinlan.imageeditlibrary.editimage.h;

import android.app.Activity;
import android.graphics.Bitmap;

public class l {

    public interface a {
        void a(Bitmap image, Activity activity);
    }

    /**
     * volatile so a hook set on one thread is seen by callers on any other.
     */
    private static volatile a hook;

    public static void a(a shareHook) {
        hook = shareHook;
    }

    /**
     * Returns null until the app registers a hook.
     */
    public static a current() {
        return hook;
    }
}
