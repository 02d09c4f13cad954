/*
 * Sends the delete request for the item chosen in the options dialog and reports the outcome.
 * doInBackground builds the JSON from the listener's type code, the item id and the current user
 * id, then stores the raw response in a field. onPostExecute runs on the main thread, reads that
 * field, shows a toast and, on success, notifies the caller's callback.
 */
package com.test.viewholders;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;
import com.test.Utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteShortTask extends AsyncTask {
    final DeleteConfirmCallback confirmCallback;
    /**
     * This field is written on the background thread and read in onPostExecute. It stays null if
     * building the JSON fails or if postJson returns null.
     */
    String response;

    DeleteShortTask(DeleteConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("delete", true);
            postData.put("ty", confirmCallback.deleteClickListener.typeString);
            postData.put("id", confirmCallback.deleteClickListener.data.optString("id"));
            postData.put("db", UserSession.getUserId());
            // This is the same endpoint as the short-of-the-day update; the "delete" flag tells
            // the two requests apart.
            response = ApiClient.postJson("api/v1/updateactivity", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                // Only an msc of "700" counts as success. For example, {"msc":"700"} shows
                // "Deleted" and calls back with SUCCESS and 1. Any other code, a missing code,
                // unparsable text or a null response shows "Unable to delete".
                String code = object.optString("msc", "");
                String msg = "Unable to delete";
                if ("700".equals(code)) {
                    msg = "Deleted";

                    if (confirmCallback.deleteClickListener.callback != null) {
                        confirmCallback.deleteClickListener.callback.onResult(AppUtils.LoadState.SUCCESS, 1);
                    }
                }

                AppUtils.showLongToast(msg);

            } catch (JSONException e) {
                AppUtils.showLongToast("Unable to delete");
                e.printStackTrace();
            }
        } else {
            AppUtils.showLongToast("Unable to delete");
        }
    }
}
