/*
 * Shows a screen of four tappable panels for making new content and sends each tap to a different
 * screen through FragmentNavigator. The panels share one click listener, and onClick tells them
 * apart by view id. The toolbar's back arrow hands control to the activity's own back handling.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baby.android.R;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ImageLoader;

public class CreateContentFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Only three ids are tested, so any other view given this listener goes to the last
        // branch. That branch includes fcc_post_article, which opens article posting.
        if (v.getId() == R.id.fcc_ask_question) {
            FragmentNavigator.showAskQuestion();
        } else if (v.getId() == R.id.fcc_youtube_video) {
            FragmentNavigator.showAddVideo(null,null);
        } else if (v.getId() == R.id.fcc_greeting) {
            // The greeting panel opens the games screen, not a greeting editor.
            FragmentNavigator.openGames();
        } else {
            FragmentNavigator.showPostArticle(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system attaches the returned view itself.
        // Attaching it here as well would give it two parents.
        View rootView = inflater.inflate(R.layout.fragment_create_content, container, false);
        LinearLayout askQuestion = (LinearLayout) rootView.findViewById(R.id.fcc_ask_question);
        LinearLayout youtubeLink = (LinearLayout) rootView.findViewById(R.id.fcc_youtube_video);
        LinearLayout articleLink = (LinearLayout) rootView.findViewById(R.id.fcc_post_article);
        LinearLayout greeting = (LinearLayout) rootView.findViewById(R.id.fcc_greeting);
        ImageView createFragmentImage = (ImageView) rootView.findViewById(R.id.cc_image);
        // The cartoon header is a bundled drawable, so it is loaded by resource id rather than
        // from a URL.
        ImageLoader.loadResourceIntoView(R.drawable.create_content_cartoon,createFragmentImage);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar_fcc);
        // VectorDrawableCompat builds the vector back icon so that it also works on platform
        // versions without native vector drawables.
        toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // All four panels register this fragment as their listener, and onClick picks the action
        // from the clicked view's id.
        askQuestion.setOnClickListener(this);
        youtubeLink.setOnClickListener(this);
        articleLink.setOnClickListener(this);
        greeting.setOnClickListener(this);
        return rootView;
    }
}
