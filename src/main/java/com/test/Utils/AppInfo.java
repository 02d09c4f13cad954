/*
 * Keeps one lazily built record of this app's own package info, read from the application context
 * the first time getInstance runs; getVersionCode returns its version code, or -1 when the lookup
 * failed.
 */
package com.test.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    private static volatile AppInfo instance = null;
    private final long startTime = System.currentTimeMillis();
    private PackageInfo packageInfo;

    private AppInfo() {
        try {
            Context context = AnalyticsApplication.appContext;
            this.packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            synchronized (AppInfo.class) {
                // Rechecked under the lock so two racing threads build only one instance.
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    public int getVersionCode() {
        return this.packageInfo != null ? this.packageInfo.versionCode : -1;
    }
}
