// Stand-in for Crashlytics (com.crashlytics.android), which no registry here serves. Plain
// stand-in: logged exceptions are written to the Android log and kept in memory; nothing is
// uploaded.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {

    private static final List<Throwable> logged = new ArrayList<>();

    public Crashlytics() {
    }

    @Override
    protected void onStart(Context context) {
    }

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.w("Crashlytics", "logException", throwable);
        synchronized (logged) {
            logged.add(throwable);
        }
    }
}
