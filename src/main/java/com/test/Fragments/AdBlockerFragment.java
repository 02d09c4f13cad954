/*
 * Shows a full-screen promotional blocker that is described by a JSON object. newInstance stores
 * the object as a string argument, and onCreateView parses it back. Each text and image view is
 * then filled or hidden depending on whether its field is empty, and a tap on the whole layout
 * runs a deep-link redirect and logs an analytics event. The close text triggers the activity's
 * back press. With no arguments the fragment dismisses itself after a short delay, and pausing
 * stops the shared audio player.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AudioPlayer;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBlockerFragment extends BaseFragment {

    private TextView oneLineView;
    private TextView descriptionView;
    private TextView buttonView;
    private ImageView imageView;
    private RelativeLayout rootLayout;
    private TextView closeView;
    private long openedAtMillis;

    /**
     * A Bundle cannot hold a JSONObject, so the blocker is stored as a string under the "data"
     * key, which onCreateView reads back.
     */
    public static AdBlockerFragment newInstance(JSONObject blocker) {

        AdBlockerFragment fragment = new AdBlockerFragment();
        Bundle args = new Bundle();
        args.putString("data", blocker.toString());
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blocker, container, false);
        descriptionView = (TextView) rootView.findViewById(R.id.ad_description);
        oneLineView = (TextView) rootView.findViewById(R.id.ad_one_line);
        buttonView = (TextView) rootView.findViewById(R.id.ad_button);
        imageView = (ImageView) rootView.findViewById(R.id.ad_image);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.ad_root);
        closeView = (TextView) rootView.findViewById(R.id.close_text);
        // Taken before the argument check and on every view creation, because the root-layout tap
        // guard measures elapsed time from this value.
        openedAtMillis = System.currentTimeMillis();

        Bundle args = getArguments();

        // With nothing to show, the fragment closes itself after 500 ms. The isAdded and
        // getActivity checks keep the delayed back press from running once the fragment has
        // already gone.
        if(args == null) {

            GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isAdded()) {
                        return;
                    }
                    if(getActivity() == null) {
                        return;
                    }
                    getActivity().onBackPressed();
                }
            }, 500);

            return rootView;
        }

        String json = args.getString("data");
        try {

            JSONObject data = new JSONObject(json);
            // optString returns an empty string for an absent key, so a missing field leads to its
            // view being hidden below rather than to a null error.
            final String description = data.optString("d");
            final String oneLine = data.optString("ol");
            final String button = data.optString("b");
            final String image = data.optString("i");
            boolean persist = data.optBoolean("pm");
            final String clickName = data.optString("cn");
            final String clickCategory = data.optString("ci");
            final String redirectUrl = data.optString("ru");

            // The four blocks below share one rule: a non-empty value shows the view and fills it,
            // and an empty one sets it GONE so the layout collapses around it.
            if(!TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(oneLine)) {
                oneLineView.setVisibility(View.VISIBLE);
                oneLineView.setText(oneLine);
            } else {
                oneLineView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(button)) {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(button);
            } else {
                buttonView.setVisibility(View.GONE);
            }

            // Here the field is a URL handed to ImageLoader instead of text set on the view.
            if(!TextUtils.isEmpty(image)) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageFromUrl(image, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The event uses the click name and category from the data when a name is present, and
            // otherwise the fixed pair blocker_click/banner. For example, a tap 2500 ms after
            // opening is dropped by the guard, and one at 3001 ms routes and logs.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore taps during the first 3 seconds after the blocker is shown
                    if(System.currentTimeMillis() - openedAtMillis <= 3000) {
                        return;
                    }
                    DeepLinkRouter.routeDeepLink(redirectUrl, null);

                    if(!TextUtils.isEmpty(clickName)) {
                        Analytics.trackEvent(clickName, clickCategory, "banner");
                    } else {
                        Analytics.trackEvent("blocker_click", "banner", "banner");
                    }
                }

            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().onBackPressed();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any audio from the shared AudioPlayer stops whenever the blocker leaves the foreground.
        AudioPlayer.getInstance().stop();
    }
}
