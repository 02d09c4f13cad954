/*
 * Fetches JSON from the given query with a GET on the worker thread. When the reply's "msc" code
 * is "700", the callback gets the raw reply string; otherwise it gets FAIL with null. Unlike the
 * posting tasks it has no static helper or login check, so callers build and execute it
 * themselves.
 */
package com.test.network;

import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortFetchTask extends StringAsyncTask {
    private ResultCallback callback;
    /**
     * Passed unchanged to ApiClient.getJson as the request target.
     */
    private String query;
    private String result;

    public ShortFetchTask(String query, ResultCallback callback) {
        this.callback = callback;
        this.query = query;
    }

    private boolean isSuccessResponse(String result) {
        if (result != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            if (jsonObject.optString("msc", "").equals("700")) {
                return true;
            } else if (jsonObject.optString("msc", "").equals("600")) {
                // Only code 600 shows the server message, while 610 and other codes fail silently.
                AppUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
                return false;
            } else if (jsonObject.optString("msc", "").equals("610")) {

            }
        }

        return false;
    }

    @Override
    protected Void doInBackgroundStrings(String... params) {
        result = ApiClient.getJson(query);
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    protected void handleResult(Void aVoid) {
        if (isSuccessResponse(result)) {
            if (callback == null) return;
            // The reply is passed as text, so the receiver parses it again.
            callback.onResult(AppUtils.LoadState.SUCCESS, result);
        } else {
            if (callback == null) return;
            callback.onResult(AppUtils.LoadState.FAIL, null);
        }
    }

    /**
     * Callers must execute with a String[] argument array, or the cast fails.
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
