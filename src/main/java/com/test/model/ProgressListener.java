/*
 * Callback reporting a task's progress, its completion, or an error code.
 */
package com.test.model;

public interface ProgressListener {
    void onProgress(int progress);

    void onComplete();

    void onError(int error);
}
