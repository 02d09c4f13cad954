package com.test.viewholders;

import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

/**
 * Holds the JSON item whose "id" the send-to-all task will post.
 */
class SendToAllClickListener implements View.OnClickListener {

    final QuestionViewHolder outer;
    final JSONObject item;

    SendToAllClickListener(QuestionViewHolder questionViewHolder, JSONObject json) {
        this.outer = questionViewHolder;
        this.item = json;
    }

    @Override
    public void onClick(View v) {
        // The executor is passed as a task parameter, so the task runs on the default executor
        new SendToAllTask(this).execute(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
}
