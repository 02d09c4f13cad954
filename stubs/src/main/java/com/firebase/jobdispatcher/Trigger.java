// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher): when a job may run, in seconds
// from now.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        return new ExecutionWindow(windowStart, windowEnd);
    }

    public static final class ExecutionWindow {
        final int windowStart;
        final int windowEnd;

        ExecutionWindow(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }
    }
}
