/*
 * Shows a server-loaded list page described by the "url" and "title" entries in the argument
 * Bundle. The URL's query also controls the page: "cache" with "page_id" enables caching by page
 * id, and "title" overrides the title argument. The view is inflated and loaded only once and kept
 * in rootView. Later onCreateView calls return that same view after detaching it from its old
 * parent, so the page is not fetched again.
 */
package com.test.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Views.UniversalRecyclerView;

public class CustomPageFragment extends BaseFragment {

    /**
     * Assigned only when a non-empty url is present, so it stays null for pages without one.
     */
    private UniversalRecyclerView recyclerView;
    /**
     * Read once, at build time. When it is false the toolbar is hidden.
     */
    private boolean showToolbar = true;
    /**
     * Holds the built view across onCreateView calls so the loaded list survives view recreation.
     */
    private View rootView;
    private String url;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything in this branch runs once per fragment instance. Arguments read later do not
        // change an already built page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.custom_fragment, container, false);

            Bundle argument = getArguments();

            if (argument != null) {
                if (argument.containsKey("url")) {
                    url = argument.getString("url");
                }
            }

            // Runs before the emptiness check below, so a missing "url" argument is parsed as an
            // empty URL, which asks for no cache and names no page.
            Uri uri = Uri.parse(url != null ? url : "");
            // For example, "feed?cache=1&page_id=42" gives useCache true and pageId "42". A value
            // of "false" or "0" counts as false, and an absent parameter falls back to false.
            boolean useCache = uri.getBooleanQueryParameter("cache", false);
            String pageId = uri.getQueryParameter("page_id");
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });


            TextView title = (TextView) rootView.findViewById(R.id.custom_title);
            // Without an argument Bundle there is no title either.
            String text = argument != null ? argument.getString("title", "") : "";
            if (!TextUtils.isEmpty(text)) {
                title.setText(text);
            }
            // A title in the URL query wins over the Bundle title. With a Bundle title "A" and
            // "?title=B" in the URL, "B" is shown.
            if (!TextUtils.isEmpty(url)) {
                Uri pageUri = Uri.parse(url);
                text = pageUri.getQueryParameter("title");
                if (!TextUtils.isEmpty(text)) {
                    title.setText(text);
                }
                recyclerView = (UniversalRecyclerView) rootView.findViewById(R.id.cf_list);
                // The page id is passed on only when caching was asked for and page_id exists. A
                // page_id on its own has no effect.
                if (useCache && pageId != null) {
                    recyclerView.setPageId(pageId);
                }
                // The full URL, query included, is handed to the list, which loads the page
                // itself.
                recyclerView.loadPage(url);
            }

            if (!showToolbar) {
                toolbar.setVisibility(View.GONE);
            }

        } else {
            // A view can have only one parent. Re-adding the cached view while it is still
            // attached to the old container would throw, so it is removed first.
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Tracked on every onCreateView, including when the cached view is reused.
        Analytics.trackScreen("custom");
        return rootView;
    }
}
