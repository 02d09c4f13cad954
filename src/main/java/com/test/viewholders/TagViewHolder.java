/*
 * Shows a tag label and, on tap, posts that tag's code and id to the markuser endpoint, then shows
 * a toast with the server's result. bind stores code and id in fields that the click listener
 * reads at tap time.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baby.android.R;
import com.test.Utils.ApiClient;
import com.test.Utils.FragmentNavigator;

import org.json.JSONException;
import org.json.JSONObject;

public class TagViewHolder extends RecyclerView.ViewHolder{

    TextView tagView;
    int tagCode;
    String tagId;

    public TagViewHolder(View itemView) {
        super(itemView);
        tagView = (TextView) itemView.findViewById(R.id.tag_item);
    }

    public void bind(final JSONObject object) {


        // getString and getInt throw on a missing or mistyped key and the exception is dropped.
        // From the first failing key on, the fields keep the previous bind's values, or 0 and null
        // on a new holder.
        try {
            String tag = object.getString("tag");
            tagView.setText(tag);
            tagCode = object.getInt("code");
            tagId = object.getString("id");

        } catch(Exception ex){
        }



    tagView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject params = new JSONObject();
                params.put("code", tagCode);
                params.put("id", tagId);

                ApiClient.enqueuePost(11, "api/v1/markuser", params, null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int requestCode, String response) {
                        // Empty or unparsable responses and onError are ignored without feedback;
                        // an msc of 700 shows a fixed success text, and any other value shows the
                        // server's msg.
                        if (response == null || response.equals("")) {
                            return;
                        }

                        JSONObject responseData = null;

                        Toast toast;

                        try {
                            responseData = new JSONObject(response);
                        } catch (JSONException e) {
                            return;
                        }

                        if (!responseData.optString("msc").equals("700")) {
                            String message = responseData.optString("msg");
                            toast = Toast.makeText(FragmentNavigator.getContext(), message, Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(FragmentNavigator.getContext(), "Successfully Marked", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }

                    @Override
                    public void onError(int requestCode, Exception error) {
                    }
                });
            } catch(Exception ex) {
            }
        }
    });
    }
}
