/*
 * Binds SearchStartFragment's four option rows by id, casting each to LinearLayout. unbind nulls
 * them along with its own target reference.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.baby.android.R;

public class SearchStartFragment_ViewBinding implements Unbinder {
    private SearchStartFragment target;

    public SearchStartFragment_ViewBinding(SearchStartFragment target, View source) {
        this.target = target;

        target.searchArticle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_short_layout, "field 'searchArticle'", LinearLayout.class);
        target.searchQuestion = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_question_layout, "field 'searchQuestion'", LinearLayout.class);
        target.searchYoutubeVideo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_video_layout, "field 'searchYoutubeVideo'", LinearLayout.class);
        target.searchUser = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search_users_layout, "field 'searchUser'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SearchStartFragment target = this.target;
        // The target is cleared first, so unbind works once per binding; the fragment's null check
        // on its unbinder covers the case where no view was ever bound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchArticle = null;
        target.searchQuestion = null;
        target.searchYoutubeVideo = null;
        target.searchUser = null;
    }
}
