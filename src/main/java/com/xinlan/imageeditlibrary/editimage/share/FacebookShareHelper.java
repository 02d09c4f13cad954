// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// sharing an edited image to Facebook goes to the share hook that the app registers (see h.l).
package com.xinlan.imageeditlibrary.editimage.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.xinlan.imageeditlibrary.editimage.h.l;

public class FacebookShareHelper {

    public static void share(Bitmap bitmap, Activity activity) {
        l.a hook = l.current();
        // Nothing happens without a registered hook or with a null bitmap, and the caller is not
        // told either way.
        if (hook != null && bitmap != null) {
            hook.a(bitmap, activity);
        }
    }
}
