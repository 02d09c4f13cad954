/*
 * Sends an answer payload to the answer endpoint in the background and reports the outcome through
 * a ResultCallback. post decides which user id goes in "db". When nobody is logged in and login is
 * not required, a "qa" payload gets the anonymous id. A logged-in user's payload gets the session
 * user id. Any other anonymous attempt goes through sign-up first. The worker thread stores the
 * raw reply in response, and handleResult reads it on the main thread after onPostExecute; only an
 * "msc" of "700" counts as success and carries the new answer id.
 */
package com.test.network;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.Analytics;
import com.test.Utils.AppConfig;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;
import com.test.Utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerPostTask extends StringAsyncTask {
    private JSONObject payload = new JSONObject();
    private ResultCallback callback;
    /**
     * Written in doInBackgroundStrings and read in handleResult. AsyncTask runs onPostExecute
     * after the background step finishes, so the value is in place by then.
     */
    private String response;

    public AnswerPostTask(JSONObject payload, ResultCallback callback) {
        this.payload = payload;
        this.callback = callback;
    }

    public static void post(final JSONObject payload, final ResultCallback callback) {
        boolean hasDb = false;
        // optString returns an empty string for a missing "et", so a payload without it takes the
        // sign-up path when nobody is logged in.
        if (UserSession.getCurrentUser() == null && AppConfig.loginRequired == false && payload!=null && payload.optString("et").equals("qa")) {
            try {
                payload.put("db", AppConfig.anonUid);
                // hasDb becomes true only if the put succeeded, so after a JSONException the
                // anonymous attempt falls through to sign-up.
                hasDb =  true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Other anonymous attempts open sign-up and retry only after SUCCESS; on any other state
        // the callback gets that state with null.
        if(UserSession.getCurrentUser() == null && hasDb==false) {
            Analytics.trackCategory("ans_w/o_login");
            FragmentNavigator.showSignUp(new ResultCallback() {
                @Override
                public void onResult(AppUtils.LoadState state, Object result) {
                    if(state.equals(AppUtils.LoadState.SUCCESS)){
                        // The retry runs post from the start, so the session user is read again
                        // and "db" gets that user's id.
                        post(payload, callback);
                    }else {
                        callback.onResult(state, null);
                    }
                }
            });
        }else {
            // hasDb keeps the anonymous uid from being replaced by the session user id.
            if (!payload.has("db") && !hasDb) {
                try {
                    payload.put("db", UserSession.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // doInBackgroundStrings ignores the three null strings, and a String[] is passed so
            // the cast in doInBackground holds.
            new AnswerPostTask(payload, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
        }
    }


    @Override
    protected Void doInBackgroundStrings(String... params) {
        response = ApiClient.postJson(ApiEndpoints.createAnswerUrl, payload);
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * A null reply and unparseable JSON both give FAIL. On "700" the id comes from "data", which
     * gives null when "data" is missing and an empty string when it has no "id".
     */
    protected void handleResult(Void aVoid) {
        String answerId = null;
        if (response == null) {
            // Concatenation turns a null response into the text "null" for the analytics label.
            Analytics.trackSignup("AnswerPost", "false", response + "");
            if (callback == null) return;
            callback.onResult(AppUtils.LoadState.FAIL, null);
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            Analytics.trackSignup("AnswerPost", "false", response + "");
            if (callback != null) callback.onResult(AppUtils.LoadState.FAIL, null);
            return;
        }

        if (jsonObject.optString("msc", "").equals("700")) {
            Analytics.trackSignup("AnswerPost", "true", "Ans");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                answerId = data.optString("id");
            }
            if (callback == null) return;
            callback.onResult(AppUtils.LoadState.SUCCESS, answerId);
        } else {
            // Codes 600 and 610 carry a message for the user; every other code fails without one.
            if (jsonObject.optString("msc", "").equals("600") || jsonObject.optString("msc", "").equals("610")) {
                AppUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
            }
            Analytics.trackSignup("AnswerPost", "false", response + "");
            if (callback == null) return;
            callback.onResult(AppUtils.LoadState.FAIL, null);
        }
    }

    /**
     * The cast to String[] works only because post passes a String[] as the argument array.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundStrings((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Void) result);
    }
}
