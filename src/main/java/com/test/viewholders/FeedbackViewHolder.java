/*
 * Shows a feedback prompt row with a title and two answer buttons, all taken from a JSON object.
 * bind fills the texts and gives both buttons listeners that log the chosen label under the title.
 * Each listener records the prompt's id in AppPrefs and reports SUCCESS with that id to the
 * optional callback. The caller can use the callback to remove the prompt.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.ResultCallback;

import org.json.JSONObject;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView,leftButton,rightButton;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        leftButton = (TextView) itemView.findViewById(R.id.left_button_feedback);
        rightButton = (TextView) itemView.findViewById(R.id.right_button_feedback);
    }


    public void bind(final JSONObject json,final ResultCallback callback) {

        // A null object returns at once and leaves the texts and listeners from the row's previous
        // binding untouched.
        if (json == null) return;

        // optString returns an empty string for missing keys, so an incomplete object shows blank
        // labels instead of failing.
        final String title = json.optString("t");
        final String leftText =json.optString("lt");
        final String rightText = json.optString("rt");

        titleView.setText(title);
        leftButton.setText(leftText);
        rightButton.setText(rightText);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.trackEvent(title,leftText);

                // Both answers store the same id and send the same callback result; they differ
                // only in the analytics label. For example, a prompt with lt "Yes" and rt "No"
                // logs either "Yes" or "No" under its title.
                AppPrefs.addFeedbackId(json.optString("id"));

                if(callback != null){
                    callback.onResult(AppUtils.LoadState.SUCCESS,json.optString("id"));
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.trackEvent(title, rightText);

                AppPrefs.addFeedbackId(json.optString("id"));
                if(callback != null){
                    callback.onResult(AppUtils.LoadState.SUCCESS,json.optString("id"));
                }
            }
        });
    }
}
