/*
 * Shows the locally saved rhyme videos in the same custom_fragment layout as server pages, under a
 * fixed "Saved Rhyme" title. The items come from RhymeVideos.getLocalBlocks when the view is first
 * built. Later onCreateView calls reuse the cached view and only detach it from its previous
 * parent.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Views.UniversalRecyclerView;
import com.test.database.RhymeVideos;

public class SavedRhymeFragment extends BaseFragment {

    private UniversalRecyclerView recyclerView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.custom_fragment, container, false);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            TextView title = (TextView) rootView.findViewById(R.id.custom_title);
            title.setText("Saved Rhyme");
            recyclerView = (UniversalRecyclerView) rootView.findViewById(R.id.cf_list);
            // The list is filled only here. Rhymes saved after the first build do not appear while
            // the cached view is reused.
            recyclerView.setItems(RhymeVideos.getLocalBlocks());
        } else {
            // The cached view may still belong to an old container. A view can have only one
            // parent, so it is removed before being returned.
            ViewParent parent = rootView.getParent();
            if(parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }
}
