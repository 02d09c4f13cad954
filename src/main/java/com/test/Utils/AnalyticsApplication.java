/*
 * Application subclass that installs MultiDex when the base context attaches. On creation it
 * starts Crashlytics through Fabric and initializes Fresco, then publishes a main-looper Handler
 * and itself in static fields.
 */
package com.test.Utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.fabric.sdk.android.Fabric;

public class AnalyticsApplication extends Application {
    public static Context appContext;
    /**
     * Volatile so other threads see the handler once onCreate has set it.
     */
    public static volatile Handler mainHandler;
    private boolean initialized = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Fresco.initialize(this);
        mainHandler = new Handler(getApplicationContext().getMainLooper());
        appContext = this;
    }
}
