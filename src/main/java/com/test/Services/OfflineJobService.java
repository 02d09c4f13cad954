/*
 * Background job that removes Realm RecordGroup records older than thirty days, then refreshes the
 * shorts feed asynchronously. onStartJob returns true to keep the job open, and the loader
 * callback ends it with jobFinished, asking for a reschedule only on failure.
 */
package com.test.Services;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.test.Activities.LaunchActivity;
import com.test.Utils.ActionCallback;
import com.test.Utils.Analytics;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ShortsFeedLoader;
import com.test.database.RealmHolder;
import com.test.model.RecordGroup;

public class OfflineJobService extends JobService {

    boolean running = false;

    @Override
    public boolean onStartJob(final JobParameters job) {
        // When the app already has a context and LaunchActivity is active, the job does no work
        // and returns false, meaning nothing is left running.
        if (FragmentNavigator.getContext() != null && LaunchActivity.isActive) {
            onStopJob(job);
            return false;
        }
        FragmentNavigator.setContext(this);
        Analytics.trackSignup("Offline_Job_service", "onStartJob", "");
        // Thirty days in milliseconds is 2,592,000,000, which exceeds Integer.MAX_VALUE, so the
        // 30L literal keeps the product in long arithmetic.
        long maxAge = 30L * 24 * 60 * 60 * 1000;
        // Cutoff for the RecordGroup query on createdAt. The query must stay between the two
        // transaction calls around it.
        long creationTime = System.currentTimeMillis() - maxAge;
        RealmHolder.getInstance().getRealm().beginTransaction();
        RealmHolder.getInstance().getRealm().where(RecordGroup.class).lessThan("createdAt", creationTime).findAll().deleteAllFromRealm();
        RealmHolder.getInstance().getRealm().commitTransaction();
        ShortsFeedLoader.loadShorts(new ActionCallback() {
            @Override
            public void onSuccess(Object... args) {
                running = false;
                jobFinished(job, running);
            }

            @Override
            public void onFailure(Object... args) {
                running = true;
                jobFinished(job, running);

            }
        });
        running = true;
        return running;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Analytics.trackSignup("Offline_Job_service", "onStopJob", "" + running);
        return running;
    }
}
