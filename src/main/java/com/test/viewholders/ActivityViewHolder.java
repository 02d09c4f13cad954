/*
 * Turns one activity JSON object into a flat list of typed row objects and hands them to the
 * nested UniversalRecyclerView: an "arh" header, one "ari" row per sub-item, then a "pd" share row
 * and an optional "bad" ad row. After filling the list it posts a view-count increment for the
 * activity to "api/v1/updateactivity" on the AsyncTask thread pool. If a JSONException is thrown
 * while building rows, setItems is skipped, but the background post still runs.
 */
package com.test.viewholders;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Utils.ApiClient;
import com.test.Views.UniversalRecyclerView;
import com.test.model.InterstitialAdManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewHolder extends RecyclerView.ViewHolder {
    private UniversalRecyclerView recyclerView;

    public ActivityViewHolder(View itemView) {
        super(itemView);
        recyclerView = (UniversalRecyclerView) itemView.findViewById(R.id.af_recycler_view);
    }

    /**
     * Every call builds a fresh list, so rows from an earlier bind of this recycled holder never
     * carry over. The header copies the listed fields one by one and keeps the subData array
     * itself.
     */
    public void bind(JSONObject object) {
        ArrayList<JSONObject> datas = new ArrayList<>();

        JSONObject header = new JSONObject();

        // Declared final so the anonymous AsyncTask below can capture it.
        final String id = object.optString("id");
        try {
            header.put("ty", "arh");
            header.put("id", id);
            header.put("t", object.optString("t"));
            header.put("user", object.optJSONObject("user"));
            header.put("isApproved", object.optBoolean("isApproved"));
            header.put("vc", object.optLong("vc"));
            header.put("rt", object.optString("rt"));
            header.put("v", object.optString("v"));
            header.put("tag", object.optString("tag"));
            // Copied only when present, so the header has no "butConf" key at all when the source
            // lacks one.
            if (object.has("butConf")) {
                header.put("butConf", object.optJSONObject("butConf"));
            }
            JSONArray subDatas = object.optJSONArray("subData");
            header.put("subData", subDatas);

            datas.add(header);
            // The share and ad rows are added only when at least one sub-item exists; a
            // header-only activity (no or an empty subData) gets neither.
            if (subDatas != null && subDatas.length() > 0) {
                for (int k = 0; k < subDatas.length(); k++) {
                    // Each sub-item contributes only its "des" text to its row.
                    JSONObject sub = subDatas.optJSONObject(k);
                    JSONObject row = new JSONObject();
                    row.put("ty", "ari");
                    row.put("des", sub.optString("des"));
                    datas.add(row);
                }
                JSONObject share = new JSONObject();
                share.put("ty", "pd");
                share.put("dp", "80");
                // The activity's own "st" text replaces the default share caption when present.
                share.put("txt", object.optString("st", "Share this information with friends"));
                datas.add(share);
                // The ad row depends on a static flag read at bind time, so the same activity can
                // bind with or without it.
                if (InterstitialAdManager.isShown) {
                    JSONObject bad = new JSONObject();
                    bad.put("ty", "bad");
                    datas.add(bad);
                }
            }

            recyclerView.setItems(datas);
            // Resets the nested list to its first row, since a reused holder could otherwise keep
            // the previous activity's scroll position.
            recyclerView.getLayoutManager().scrollToPosition(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != null) {
            // Increment the view count in the background
            new AsyncTask() {
                String response;

                @Override
                protected Object doInBackground(Object[] params) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("ty", "shrt");
                        object.put("id", id);
                        object.put("incvc", true);
                        // Runs on a worker thread. doInBackground always returns null, and nothing
                        // is done on the UI thread afterwards.
                        response = ApiClient.postJson("api/v1/updateactivity", object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

        }


    }
}
