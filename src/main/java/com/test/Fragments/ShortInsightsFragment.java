/*
 * Shows one post, passed as a JSON string under the "data" argument, as a title, an image loaded
 * with Glide and a generated block of text. The block lists the category, then the button count
 * when it is above zero and the score when it is above ten, with a blank line before each.
 */
package com.test.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.model.Post;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortInsightsFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    Toolbar toolbar;
    ImageView backButton;
    TextView insightsText;
    ImageView insightsImage;
    Bundle arguments;
    LinearLayout container;

    public ShortInsightsFragment() {
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.short_insights_toolbar_back) {
            getActivity().onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated and filled on every call, unlike the fragments that cache their
        // root view.
        rootView = inflater.inflate(R.layout.fragment_short_insights, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.short_insights_toolbar);
        backButton = (ImageView) rootView.findViewById(R.id.short_insights_toolbar_back);
        insightsText = (TextView) rootView.findViewById(R.id.short_insights_textview);
        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        insightsImage = (ImageView) rootView.findViewById(R.id.short_insights_imageview);
        backButton.setOnClickListener(this);

        // The arguments must be present and hold "data". If the string is not valid JSON, the
        // exception is caught and the screen shows only the inflated layout.
        arguments = getArguments();

        String data = arguments.getString("data");
        try {
            Post post = new Post(new JSONObject(data), false);
            insightsText.setText(post.getTitle());
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.BLACK);
            textView.setText(post.getCategory());
            textView.setTextSize(AppUtils.spToPx(7));


            // Example: with 3 buttons and a score of 12, the text is the category, a blank line,
            // "3 " and the click string, then a blank line, "12 " and the claps string. A score of
            // 10 or less is left out.
            if (post.getButtonCount() > 0) {
                textView.append("\n\n");
                textView.append(post.getButtonCount() + " ");
                textView.append(getString(R.string.click));

            }

            if (post.getScore() > 10) {
                textView.append("\n\n");
                textView.append(post.getScore() + " ");
                textView.append(getString(R.string.claps));
            }

            this.container.addView(textView);
            // The image is loaded through FragmentNavigator's context with no fade animation.
            Glide.with(FragmentNavigator.getContext())
                    .load(post.getImageUrl())
                    .dontAnimate()
                    .into(insightsImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
