// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry here serves:
// schedules jobs through its driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        // Nothing throws here; the library's mustSchedule throws when scheduling fails.
        driver.schedule(job);
    }
}
