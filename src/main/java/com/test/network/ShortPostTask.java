/*
 * Posts a payload to an endpoint the caller chooses and passes the raw reply to the callback on
 * success. post decides whether a missing session user blocks the request, going through sign-up
 * when requireLogin is set. For a logged-in user it adds "db" and "fb_id". isSuccessResponse
 * accepts only an "msc" of "700" and shows the server message for both 600 and 610, unlike the
 * question and video tasks, which show it for 600 only.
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

public class ShortPostTask extends StringAsyncTask {
    /**
     * A full request target given on each call, not a fixed URL from ApiEndpoints.
     */
    private String endpoint;
    private JSONObject payload = new JSONObject();
    private ResultCallback callback;
    private String response;

    public ShortPostTask(String endpoint, JSONObject payload, ResultCallback callback) {
        this.payload = payload;
        this.callback = callback;
        this.endpoint = endpoint;
    }

    /**
     * When requireLogin is true and nobody is logged in, sign-up is shown first and the post is retried
     * after a SUCCESS result. Otherwise the post is sent without a user id.
     */
    public static void post(final String endpoint, final JSONObject payload, final ResultCallback callback, boolean requireLogin) {
        if (UserSession.getCurrentUser() == null) {
            if(requireLogin){
                Analytics.trackCategory("ap_w/o_login");
                FragmentNavigator.showSignUp(new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState state, Object result) {
                        if(state.equals(AppUtils.LoadState.SUCCESS)){
                            // The retry passes requireLogin again, so if login still did not happen it
                            // goes back to sign-up.
                            post(endpoint, payload, callback, true);
                        }else {
                            // Any state other than SUCCESS is passed on unchanged with a null
                            // result, where QaPostTask turns it into FAIL.
                            callback.onResult(state, null);
                        }
                    }
                });
            }else{
                // The payload goes out as given, so it holds a user id only if the caller put one
                // in.
                new ShortPostTask(endpoint, payload, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
            }
        } else {
            // An existing "db" is kept, so a caller-supplied user id is not overwritten and fb_id is
            // then not added.
            if (!payload.has("db")) {
                try {
                    payload.put("db", UserSession.getUserId());
                    payload.put("fb_id", UserSession.getCurrentUser().getFbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new ShortPostTask(endpoint, payload, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
        }
    }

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
            } else if (jsonObject.optString("msc", "").equals("600") || jsonObject.optString("msc", "").equals("610")) {
                AppUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
                return false;
            }

        }
        return false;
    }

    @Override
    protected Void doInBackgroundStrings(String... params) {
        // postJson blocks on the worker thread, and a null reply is treated as failure.
        response = ApiClient.postJson(endpoint, payload);
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    protected void handleResult(Void aVoid) {
        if (isSuccessResponse(response)) {
            Analytics.trackSignup("SHORT_Posted", "true", "QA");
            if (callback == null) return;
            // The raw reply string is the result, so the caller parses it for any returned data.
            callback.onResult(AppUtils.LoadState.SUCCESS, response);
        } else {
            Analytics.trackSignup("SHORT_Posted", "false", response + "");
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
