/*
 * Shows four search choices and opens the text search screen for the one tapped. The layout is
 * inflated and bound once, cached in rootView, and detached from its old parent on later calls.
 * The fragment itself is the click listener for all four rows. onClick maps the row's id to an
 * endpoint URL and a type label, logs the click under that label, then replaces the current
 * fragment with a TextSearchFragment built from the URL.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.Analytics;
import com.test.Utils.FragmentNavigator;

public class SearchStartFragment extends BaseFragment implements View.OnClickListener
{
    @BindView(R.id.search_short_layout)
    public LinearLayout searchArticle;

    @BindView(R.id.search_question_layout)
    public LinearLayout searchQuestion;

    @BindView(R.id.search_video_layout)
    public LinearLayout searchYoutubeVideo;

    @BindView(R.id.search_users_layout)
    public LinearLayout searchUser;

    View rootView;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners and the screen-tracking event are set up only on first inflation, so the
        // screen event is logged once per fragment instance, not once per view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_start, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            searchArticle.setOnClickListener(this);
            searchQuestion.setOnClickListener(this);
            searchYoutubeVideo.setOnClickListener(this);
            searchUser.setOnClickListener(this);
            Analytics.trackScreen("search_start");
        } else {
            // reuse the cached view; detach it from its previous parent first
            if ((rootView.getParent()) != null) {
                ((ViewManager) (rootView.getParent())).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbound in onDestroy because the cached view is reused across view recreations;
        // unbinder is null if the view was never created.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onClick(View view) {

        // url stays null if the id matches none of the four rows, and is passed on like that; type
        // only feeds the analytics label.
        String url = null;
        String type = null;
        if(view.getId() == R.id.search_short_layout) {
            url = ApiEndpoints.sSearchUrl;
            type = "short";
            Analytics.trackSignup("search_start", type, "clicked");
        } else if(view.getId() == R.id.search_question_layout) {
            url = ApiEndpoints.qSearchUrl;
            type = "question";
            Analytics.trackSignup("search_start", type, "clicked");
        } else if(view.getId() == R.id.search_video_layout) {
            url = ApiEndpoints.vSearchUrl;
            type = "video";
            Analytics.trackSignup("search_start", type, "clicked");
        } else if(view.getId() == R.id.search_users_layout) {
            url = ApiEndpoints.uSearchUrl;
            type = "user";
            Analytics.trackSignup("search_start", type, "clicked");
        }

        // Runs for every click, after whichever branch matched; the two true flags go straight to
        // replaceFragment.
        FragmentNavigator.replaceFragment(TextSearchFragment.newInstance(url), true, true);
    }
}
