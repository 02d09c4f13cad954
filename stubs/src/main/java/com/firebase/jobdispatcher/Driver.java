// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher): what hands jobs to a scheduler.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}
