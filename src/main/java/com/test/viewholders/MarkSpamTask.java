/*
 * Posts a request that flags one question item as spam, then reports the result in a long toast.
 * doInBackground builds the body from the listener's item id and stores the raw reply in response.
 * onPostExecute then reads that field on the UI thread. Only a reply whose "msc" is "700" counts
 * as success; no reply, unparseable JSON or any other code all show the same failure toast.
 */
package com.test.viewholders;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MarkSpamTask extends AsyncTask {

    final MarkSpamClickListener listener;
    /**
     * Set by the background step and read afterwards on the UI thread. It stays null if building
     * the body throws before the post, or if the post yields null.
     */
    String response;

    MarkSpamTask(MarkSpamClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject data = new JSONObject();
        try {
            data.put("spam", true);
            data.put("ty", "qa");
            data.put("id", listener.item.optString("id"));
            response = ApiClient.postJson("api/v1/updateactivity", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String msc = jsonObject.optString("msc", "");
                if("700".equals(msc)) {
                    AppUtils.showLongToast("Marked spam");
                } else {
                    AppUtils.showLongToast("Unable to mark spam");
                }
            } catch (JSONException e) {
                AppUtils.showLongToast("Unable to mark spam");
                e.printStackTrace();
            }
        } else {
            AppUtils.showLongToast("Unable to mark spam");
        }
    }
}
