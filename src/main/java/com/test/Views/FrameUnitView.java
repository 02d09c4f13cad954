/*
 * Inflates a frame layout holding an image and a caption, then binds both from a JSON object. bind
 * reads the title, image address and target link, loads the image with Glide, shows the title in
 * upper case, and gives image and caption the same tap handler, which routes the link through
 * DeepLinkRouter and records an analytics event.
 */
package com.test.Views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.FragmentNavigator;

import org.json.JSONObject;

public class FrameUnitView extends RelativeLayout {

    public FrameUnitView(Context context) {
        super(context);
        inflateView();
    }

    private void openLink(String url) {
        // Removes every occurrence of the substring, not just a prefix, before the link is routed.
        url = url.replace("collection", "");
        DeepLinkRouter.routeDeepLink(url, null);
    }

    public void inflateView() {
        LayoutInflater inflater = (LayoutInflater) FragmentNavigator.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frame_unit_view, this, true);
    }

    public void bind(JSONObject data) {
        // optString returns an empty string for a missing key, so an absent title shows blank and
        // an absent url makes both taps do nothing.
        final String title = data.optString("t");
        String imgUrl = data.optString("iurl");
        final String url = data.optString("url");
        TextView frameText = (TextView) findViewById(R.id.frameText);
        ImageView frameImage = (ImageView) findViewById(R.id.frame_image);
        Glide.with(FragmentNavigator.getContext()).load(imgUrl).into(frameImage);
        frameText.setText(title.toUpperCase());
        frameImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    openLink(url);
                    Analytics.trackSignup(title, "", "");
                }
            }
        });
        frameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    openLink(url);
                    Analytics.trackSignup(title, "", "");
                }
            }
        });
    }
}
