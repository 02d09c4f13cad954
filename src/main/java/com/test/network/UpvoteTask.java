/*
 * Sends an upvote change for one item id to a fixed relative path and reports SUCCESS or FAIL
 * through the callback. upvote builds and runs the task only when a session user exists. Otherwise
 * it routes through sign-up and retries whatever the sign-up result. The reply is judged on the
 * main thread: an "msc" of "700" is success, codes 600 and 610 show the server message, and a
 * missing reply shows a generic message.
 */
package com.test.network;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;
import com.test.Utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toggles an upvote on an item id. The payload is fixed at construction, including the session
 * user id read at that time.
 */
public class UpvoteTask extends StringAsyncTask {

    private String response;
    private JSONObject payload = new JSONObject();
    private ResultCallback callback;
    /**
     * Kept only to label the analytics event after a successful request.
     */
    private boolean upvote;

    /**
     * The user id is read when the task is built; upvote() only builds it once a user is logged in.
     */
    public UpvoteTask(String id, boolean toUpvote, ResultCallback callback) {
        this.callback = callback;
        upvote = toUpvote;
        try {
            payload.put("id", id);
            payload.put("toupvote", toUpvote);
            // Read at construction, not when the request runs on the worker thread.
            payload.put("db", UserSession.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void upvote(final String id, final boolean toUpvote, final ResultCallback callback) {
        if (UserSession.getCurrentUser() != null) {
            new UpvoteTask(id, toUpvote, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
        } else {
            Analytics.trackCategory("upvote_w/o_login");
            // The retry runs after the sign-up callback whatever state it reports, so it keeps
            // reopening sign-up until a user is logged in.
            FragmentNavigator.showSignUp(new ResultCallback() {
                @Override
                public void onResult(AppUtils.LoadState state, Object result) {
                    upvote(id, toUpvote, callback);
                }
            });
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackgroundStrings(String... params) {
        // Unlike the other tasks, the path is written here rather than taken from ApiEndpoints.
        response = ApiClient.postJson("api/v1/upvoteownvote", payload);
        return null;
    }

    /**
     * The callback is used without null checks, so callers must pass one. Unparseable JSON leaves
     * jsonObject null and gives FAIL without a toast, while a null reply shows the generic toast
     * first.
     */
    protected void handleResult(Void aVoid) {
        if (response == null) {
            AppUtils.showLongToast("Something went wrong try again");
            callback.onResult(AppUtils.LoadState.FAIL, null);
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean success = false;
        if (jsonObject != null) {
            // For example, {"msc":"610"} with no "msg" shows the fixed fallback text and leaves
            // success false.
            if (jsonObject.optString("msc", "").equals("700")) {
                success = true;
            } else if (jsonObject.optString("msc", "").equals("600")) {
                AppUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
            } else if (jsonObject.optString("msc", "").equals("610")) {
                AppUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
            }
        }

        if (success) {
            // The second label is "true" when upvote was set and "false" otherwise.
            Analytics.trackSignup("Upvote", (upvote ? "true":"false"), "Ans");
            callback.onResult(AppUtils.LoadState.SUCCESS, null);
        } else {
            callback.onResult(AppUtils.LoadState.FAIL, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundStrings((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Void) result);
    }
}
