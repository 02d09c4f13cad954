package com.test.viewholders;

import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

/**
 * Holds the JSON item so the background task can read its "id" at click time.
 */
class MarkSpamClickListener implements View.OnClickListener {

    final QuestionViewHolder outer;
    final JSONObject item;

    MarkSpamClickListener(QuestionViewHolder questionViewHolder, JSONObject json) {
        this.outer = questionViewHolder;
        this.item = json;
    }

    @Override
    public void onClick(View v) {
        // The executor is passed as a task parameter, so the task runs on the default executor
        new MarkSpamTask(this).execute(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
}
