/*
 * Sends a question payload to the question endpoint in the background, reporting HOLD before the
 * request and then SUCCESS or FAIL through the callback. When nobody is logged in, post fills "db"
 * with the anonymous id for any payload if login is not required, and sends the user to sign-up
 * first if it is. isSuccessResponse turns the stored raw reply into a yes or no and shows the
 * server message for code 600. handleResult maps that answer onto the callback and analytics.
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

public class QaPostTask extends StringAsyncTask {
    private JSONObject payload = new JSONObject();
    private ResultCallback callback;
    private String response;

    public QaPostTask(JSONObject payload, ResultCallback callback) {
        this.payload = payload;
        this.callback = callback;
    }

    public static void post(final JSONObject payload, final ResultCallback callback) {

        // Unlike answers, no "et" check is made, so every anonymous payload gets the anonymous id
        // when login is optional.
        if(UserSession.getCurrentUser() == null && AppConfig.loginRequired == false && payload!=null) {
            try {
                payload.put("db", AppConfig.anonUid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When login is required, the retry runs after a successful sign-in; any other state
        // reaches the caller as FAIL.
        if(UserSession.getCurrentUser() == null && AppConfig.loginRequired) {
            Analytics.trackCategory("qa_w/o_login");
            FragmentNavigator.showSignUp(new ResultCallback() {
                @Override
                public void onResult(AppUtils.LoadState state, Object result) {
                    if (state.equals(AppUtils.LoadState.SUCCESS)) {
                        post(payload, callback);
                    } else {
                        callback.onResult(AppUtils.LoadState.FAIL, null);
                    }
                }
            });
        }else {
            // fb_id is added only together with the session user id. This branch reads the current
            // user, which an anonymous post skips because "db" is already set.
            if (!payload.has("db")) {
                try {
                    payload.put("db", UserSession.getUserId());
                    payload.put("fb_id",UserSession.getCurrentUser().getFbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new QaPostTask(payload, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
        }
    }

    /**
     * Returns true only for an "msc" of "700". Code 600 shows "msg", or a fixed fallback, as a
     * long toast. Code 610, any other code, a null reply or unparseable JSON all return false with
     * no toast, so {"msc":"610","msg":"x"} gives false silently.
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
        // Runs on the worker thread, and a null reply from postJson later counts as failure in
        // isSuccessResponse.
        response = ApiClient.postJson(ApiEndpoints.createQuestionUrl, payload);
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the request. The callback is used without a null check,
        // so every caller must pass one.
        callback.onResult(AppUtils.LoadState.HOLD, null);
    }

    protected void handleResult(Void aVoid) {
        if (isSuccessResponse(response)) {
            Analytics.trackSignup("QA_Posted","true", "QA");
            callback.onResult(AppUtils.LoadState.SUCCESS, null);
        } else {
            // response + "" records the text "null" when no reply arrived.
            Analytics.trackSignup("QA_Posted","false", response+"");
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
