/*
 * Posts the question item's id with a "send_to_all" flag to the same activity-update endpoint that
 * MarkSpamTask uses, then reports the outcome in a long toast. doInBackground stores the raw reply
 * in response, and onPostExecute reads it afterwards on the UI thread. Only a reply whose "msc"
 * equals "700" shows "Done"; a null reply, unparseable JSON or any other code shows the failure
 * toast.
 */
package com.test.viewholders;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SendToAllTask extends AsyncTask {

    final SendToAllClickListener listener;
    /**
     * Stays null when putting the body fields throws before the post, or when the post returns
     * null.
     */
    String response;

    SendToAllTask(SendToAllClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject data = new JSONObject();
        try {
            data.put("send_to_all", true);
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
                    AppUtils.showLongToast("Done");
                } else {
                    AppUtils.showLongToast("Unable to perform request");
                }
            } catch (JSONException e) {
                AppUtils.showLongToast("Unable to perform request");
                e.printStackTrace();
            }
        } else {
            AppUtils.showLongToast("Unable to perform request");
        }
    }
}
