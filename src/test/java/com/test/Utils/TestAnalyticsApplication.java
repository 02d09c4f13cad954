package com.test.Utils;

/**
 * The app's application as Robolectric starts it (Robolectric picks a Test-prefixed class in the
 * application's package). A device always gives the app a native library folder, which Fresco's
 * SoLoader reads; Robolectric leaves it unset, so it is set here before the app starts.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, because the app's start is what sets up Fresco.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
