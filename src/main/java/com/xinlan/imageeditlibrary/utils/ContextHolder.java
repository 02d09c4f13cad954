/*
 * Holds one process-wide Context in a static field that setContext writes and getContext returns.
 */
package com.xinlan.imageeditlibrary.utils;

import android.content.Context;

public class ContextHolder {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
