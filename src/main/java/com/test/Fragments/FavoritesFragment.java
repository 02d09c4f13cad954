/*
 * Shows the launch video list from RhymeVideos in a UniversalRecyclerView, under a toolbar whose
 * back icon calls the activity's onBackPressed. The inflated view is kept and reused whenever the
 * view is created again.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Views.UniversalRecyclerView;
import com.test.database.RhymeVideos;

public class FavoritesFragment extends BaseFragment{
    private View rootView;
    private UniversalRecyclerView recyclerView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       setHasOptionsMenu(true);
        // Inflation and loading happen only once. On later calls the kept view is first detached
        // from its old parent, since a view can have only one parent at a time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.custom_fragment, container, false);
            recyclerView = (UniversalRecyclerView) rootView.findViewById(R.id.cf_list);
            recyclerView.loadPageData("", RhymeVideos.getLaunchVideos());
        } else {
            ViewParent parent = rootView.getParent();
            if(parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(rootView);
        }
        // The toolbar is set up and the screen is tracked on every call, including when the view
        // is reused.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        Analytics.trackScreen("FavRhymes");
        return rootView;
    }
}
