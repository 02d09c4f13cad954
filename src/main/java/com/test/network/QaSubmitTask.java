/*
 * Sends a payload to the video endpoint for a logged-in user, adding the session user id and fb_id
 * unless "db" is already present. Without a session user it opens sign-up and calls post again
 * from the callback. The task reports HOLD before the request. isSuccessResponse then decides
 * between SUCCESS and FAIL from the "msc" code of the stored reply, showing the server message for
 * code 600.
 */
package com.test.network;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;
import com.test.Utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a YouTube video payload; this needs a logged-in user, and the post is retried after the
 * sign-up callback whatever state it reports.
 */
public class QaSubmitTask extends StringAsyncTask {

    private JSONObject payload = new JSONObject();
    private ResultCallback callback;
    private String response;

    public QaSubmitTask(JSONObject payload, ResultCallback callback) {
        this.payload = payload;
        this.callback = callback;
    }

    public static void post(final JSONObject payload, final ResultCallback callback) {
        if (UserSession.getCurrentUser() != null) {


            // A caller-set "db" is kept, and fb_id is added only when the user id is added.
            if (!payload.has("db")) {
                try {
                    payload.put("db", UserSession.getUserId());
                    payload.put("fb_id", UserSession.getCurrentUser().getFbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new QaSubmitTask(payload, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});

        } else {
            Analytics.trackCategory("vp_w/o_login");
            FragmentNavigator.showSignUp(new ResultCallback() {
                @Override
                public void onResult(AppUtils.LoadState state, Object result) {
                    // Because the retry ignores state, a cancelled sign-up is shown again, and the
                    // callback never receives FAIL from this path while no user exists.
                    post(payload, callback);
                }
            });
        }
    }

    /**
     * Follows the same rules as the question task: true only for "700", a toast with "msg" for
     * 600, and false without a toast for 610, other codes, a null reply or bad JSON.
     */
    private boolean isSuccessResponse(String response) {
        if (response != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            if (jsonObject.optString("msc", "").equals("700")) {
                return true;
            } else if (jsonObject.optString("msc", "").equals("600")) {
                AppUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
                return false;
            } else if (jsonObject.optString("msc", "").equals("610")) {

            }
        }
        return false;
    }

    @Override
    protected Void doInBackgroundStrings(String... params) {
        response = ApiClient.postJson(ApiEndpoints.createYoutubeVideoUrl, payload);
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Unlike QaPostTask, a null callback is allowed here and in handleResult.
        if(callback!=null) {
            callback.onResult(AppUtils.LoadState.HOLD, null);
        }
    }

    protected void handleResult(Void aVoid) {
        if (isSuccessResponse(response)) {
            // Uses the same "QA_Posted" event as QaPostTask, so both kinds of post land under one
            // analytics name.
            Analytics.trackSignup("QA_Posted","true", "QA");
            if (callback == null) return;
            callback.onResult(AppUtils.LoadState.SUCCESS, null);
        } else {
            Analytics.trackSignup("QA_Posted","false", response+"");
            if (callback == null) return;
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
