// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// converts density-independent pixels to pixels.
package com.xinlan.imageeditlibrary.editimage.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 128 dp at density 2.625 gives 336 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
