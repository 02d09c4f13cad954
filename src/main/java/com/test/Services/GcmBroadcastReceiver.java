package com.test.Services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.test.Utils.AppUtils;

/**
 * Sends every received message to GcmNotificationService while holding a wake lock, so the device
 * stays awake until the service starts.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.debugLogging)
            Log.d("gcm", "GcmBroadcastReceiver: onReceive");


        // Explicitly specify that GcmNotificationService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmNotificationService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success back to the sender of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
