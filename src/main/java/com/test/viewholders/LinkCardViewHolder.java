/*
 * Card that shows a title from "t" and, when tapped, sends the link in "url" through the deep-link
 * router. Optional "bc" and "tc" colour strings set the background and text colours.
 */
package com.test.viewholders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;

import org.json.JSONObject;

public class LinkCardViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private FrameLayout rootLayout;

    public LinkCardViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.ct_title);
        rootLayout = (FrameLayout) itemView.findViewById(R.id.root_layout);
    }

    public void bind(final JSONObject object) {

        // A null item leaves the card as it was last bound.
        if (object == null) return;

        titleView.setText(object.optString("t", ""));

        // The url is captured at bind time. The title sent to analytics is read from the object
        // again when the card is clicked.
        final String url = object.optString("url", "");
        if(url != null) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackSeeMore(object.optString("t", ""));
                    DeepLinkRouter.routeDeepLink(url, null);
                }
            });
        }

        // Color.parseColor throws on strings it cannot read, and the catch ignores the exception.
        // If "bc" fails, "tc" is not applied either. Colours are set only when the keys exist, so
        // a recycled card keeps its earlier colours when the keys are absent.
        try {

            // Background Color code support
            if (object.has("bc")){
                int color = Color.parseColor(object.optString("bc"));
                rootLayout.setBackgroundColor(color);
            }

            // Text Color code support
            if(object.has("tc")){
                int textColor = Color.parseColor(object.optString("tc"));
                titleView.setTextColor(textColor);
            }

        } catch (Exception e){

        }

    }
}
