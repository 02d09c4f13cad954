/*
 * Reacts to the delete confirmation. A positive answer logs an analytics event and starts the
 * background delete; a negative answer does nothing.
 */
package com.test.viewholders;

import android.os.AsyncTask;

import com.test.Utils.ActionCallback;
import com.test.Utils.Analytics;

class DeleteConfirmCallback implements ActionCallback {
    final DeleteClickListener deleteClickListener;

    DeleteConfirmCallback(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onPositive(Object... args) {
        Analytics.trackSignup("delete_short", "clicked", "");
        // The four arguments, including the executor, become the params array of doInBackground,
        // which does not read them.
        new DeleteShortTask(this)
                .execute(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    @Override
    public void onNegative(Object... args) {
    }
}
