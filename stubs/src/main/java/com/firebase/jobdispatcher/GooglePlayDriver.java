// Stand-in for firebase-jobdispatcher's driver (com.firebase.jobdispatcher), which hands jobs to
// Google Play services. Plain stand-in: the system's AlarmManager starts the job's service, with
// the job's tag, at the start of its execution window (again every window for a recurring job).
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void schedule(Job job) {
        Intent intent = new Intent(context, job.service).putExtra("tag", job.tag);
        PendingIntent operation = PendingIntent.getService(context, job.tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long start = System.currentTimeMillis() + job.trigger.windowStart * 1000L;
        if (job.recurring) {
            alarms.setInexactRepeating(AlarmManager.RTC, start, job.trigger.windowEnd * 1000L, operation);
        } else {
            alarms.set(AlarmManager.RTC, start, operation);
        }
    }
}
