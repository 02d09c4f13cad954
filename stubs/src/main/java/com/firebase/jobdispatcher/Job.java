// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher): a job and its builder.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger.ExecutionWindow trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        trigger = builder.trigger;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private Trigger.ExecutionWindow trigger;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * build() here checks nothing, so a missing service or tag passes; the library's builder
         * validates the job and throws ValidationEnforcer.ValidationException when it is invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
