// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher): the base of a service that
// runs scheduled jobs. A job runs when the service is started (by GooglePlayDriver's alarm) with an
// intent whose "tag" extra names it, and the service stops when onStartJob reports no work left.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent != null ? intent.getStringExtra("tag") : null;
        final Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        final String service = getClass().getName();
        JobParameters job = new JobParameters() {
            @Override
            public String getService() {
                return service;
            }

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
        if (!onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called by the job when its background work is done; the service stops until its next alarm. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // needsReschedule is ignored here; the library retries the job when it is true.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
