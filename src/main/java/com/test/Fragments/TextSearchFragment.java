/*
 * Runs a live text search on the search box's input. Each edit is debounced, and once at least 3
 * characters remain after trimming, the results list loads from a base URL with the encoded query
 * appended. The base URL defaults to the app's search endpoint and can be replaced through
 * newInstance. The root view is built once and reused. A flag set in onPause and cleared in
 * onResume keeps one text change reported around a return from starting a search.
 */
package com.test.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.Analytics;
import com.test.Utils.GeneralUtils;
import com.test.Views.UniversalRecyclerView;

import java.util.Timer;
import java.util.TimerTask;

public class TextSearchFragment extends BaseFragment implements TextWatcher {

    public static String ARG_BASE_URL = "base_url";
    @BindView(R.id.search_view)
    EditText searchBar;
    @BindView(R.id.search_list)
    UniversalRecyclerView searchList;
    Unbinder unbinder;
    View rootView;
    String baseUrl = ApiEndpoints.sSearchUrl;
    private boolean ignoreNextChange = false;
    /**
     * Its thread runs the pending search. A cancelled Timer cannot schedule again, so each edit
     * cancels it and creates a new one.
     */
    private Timer debounceTimer = new Timer();

    /**
     * An empty or null baseUrl leaves the key out of the arguments, so onCreateView keeps the
     * default endpoint.
     */
    public static TextSearchFragment newInstance(String baseUrl) {
        TextSearchFragment fragment = new TextSearchFragment();
        Bundle args = new Bundle();
        if(!TextUtils.isEmpty(baseUrl)){
            args.putString(ARG_BASE_URL, baseUrl);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        // Set in onPause so that the change the platform may report on return is not treated as
        // new typing; only one change is skipped, and none once onResume has cleared it.
        if(ignoreNextChange){
            ignoreNextChange = false;
            return;
        }
        final String query = s.toString().trim();
        // Cancelling first drops any search still waiting from the previous keystroke. For
        // example, typing "mil" and then "milk" within 500 ms runs only the "milk" search.
        debounceTimer.cancel();
        debounceTimer = new Timer();
        // Queries under 3 characters after trimming, such as "mi", go to loadPageData with nulls
        // instead of starting a search.
        if (query.length() < 3) {
            searchList.loadPageData(null,null);
        } else {
            // Debounce typing: search only after input has been idle for 500 ms
            debounceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the analytics call and list
                    // load are posted to the main thread, where views must be updated.
                    GeneralUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Analytics.trackEvent("search_query",query,"");
                            // The query is appended URL-encoded to the base URL, e.g. base +
                            // "milk%20rice" for the input " milk rice ".
                            searchList.loadPage(baseUrl + Uri.encode(query));
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built and bound once per fragment instance, which also keeps the text listener from
        // being added twice. Later calls only detach the cached view from its previous parent so
        // it can be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_text_search, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            if(getArguments() != null){
                Bundle args = getArguments();
                if(args.containsKey(ARG_BASE_URL)){
                    baseUrl = args.getString(ARG_BASE_URL);
                }
            }
            searchBar.addTextChangedListener(this);
            searchBar.requestFocus();
            GeneralUtils.toggleKeyboard();
            Analytics.trackScreen("search_text");
        } else {
            if (rootView.getParent() != null) {
                ((ViewManager) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A change the platform reports on return comes before this; if none came, the next
        // change is the user's own.
        ignoreNextChange = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        GeneralUtils.hideKeyboard(searchBar);
        ignoreNextChange = true;
    }
}
