/*
 * Fills an ad row from a JSON object and makes the whole row a link. bind reads seven optional
 * string fields and shows each text or image view only when its field is non-empty, hiding it
 * otherwise. It then puts a click listener on the root that routes the redirect URL and records an
 * analytics event.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.ImageLoader;

import org.json.JSONObject;

public class AdViewHolder extends RecyclerView.ViewHolder {
    private TextView adDescription;
    private TextView adOneLine;

    private TextView adButton;
    private ImageView adImage;
    private LinearLayout adRoot;

    public AdViewHolder(View view) {
        super(view);
        adDescription = (TextView)view.findViewById(R.id.ad_description);
        adOneLine = (TextView) view.findViewById(R.id.ad_one_line);
        adButton = (TextView) view.findViewById(R.id.ad_button);
        adImage = (ImageView) view.findViewById(R.id.ad_image);
        adRoot = (LinearLayout) view.findViewById(R.id.ad_root);
    }

    /**
     * A null object returns at once, leaving the texts, visibility and click listener of the
     * previous bind in place.
     */
    public void bind(JSONObject data) {
        if (data == null) {
            return;
        }

        // optString yields an empty string for a missing key, so an absent field takes the hide
        // branch below.
        final String adDescriptionText = data.optString("d");
        final String adOneLineText = data.optString("ol");
        final String adButtonText = data.optString("b");
        final String adImageUrl = data.optString("i");
        final String className = data.optString("cn");
        final String classId = data.optString("ci");
        final String redirectUrl = data.optString("ru");

        if (!TextUtils.isEmpty(adDescriptionText)) {
            adDescription.setVisibility(View.VISIBLE);
            adDescription.setText(adDescriptionText);
        } else {
            adDescription.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(adOneLineText)) {
            adOneLine.setVisibility(View.VISIBLE);
            adOneLine.setText(adOneLineText);
        } else {
            adOneLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(adButtonText)) {
            adButton.setVisibility(View.VISIBLE);
            adButton.setText(adButtonText);
        } else {
            adButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(adImageUrl)) {
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageFromUrl(adImageUrl, adImage);
        } else {
            adImage.setVisibility(View.GONE);
        }

        // Each bind replaces the listener, so a recycled row routes to the current ad's URL,
        // captured in the final locals above.
        adRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkRouter.routeDeepLink(redirectUrl, null);
                String eventCategory;
                String eventAction;
                // The event uses the ad's own cn and ci values when cn is non-empty, otherwise the
                // fixed blocker_click and banner pair; the label is always banner.
                if (!TextUtils.isEmpty(className)) {
                    eventCategory = className;
                    eventAction = classId;
                } else {
                    eventCategory = "blocker_click";
                    eventAction = "banner";
                }
                Analytics.trackEvent(eventCategory, eventAction, "banner");
            }
        });
    }
}
