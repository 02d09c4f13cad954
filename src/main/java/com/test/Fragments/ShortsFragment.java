/*
 * Shows the main post feed in a swipe-to-refresh list, with a floating action menu for writing an
 * article, adding a video, asking a question, answering and editing an image. It registers for
 * three EventBus codes in onCreate and removes them in onDestroy, so events can arrive while no
 * view is shown. onEvent uses them to reload the feed, reset state or close the menu. The root
 * view is inflated and wired once, and later onCreateView calls reuse it; the first reuse also
 * shows a one-time welcome dialog governed by a stored preference. Whenever scrolling stops, the
 * first fully visible position is posted on the EventBus.
 */
package com.test.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.baby.android.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.PrefKeys;
import com.test.Utils.events.EventBus;
import com.test.Views.UniversalRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortsFragment extends BaseFragment implements EventBus.EventListener {

    private View rootView;
    private UniversalRecyclerView shortsList;

    private SwipeRefreshLayout refreshLayout;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton videoButton;
    private FloatingActionButton articleButton;
    private FloatingActionButton questionButton;
    private FloatingActionButton answerButton;
    private FloatingActionButton editImageButton;

    public ShortsFragment() {

    }

    private void resetState() {

    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {

        // Registration lasts from onCreate to onDestroy, so events can arrive while the fragment
        // is detached or before shortsList is set. Checking isAdded and the activity first keeps
        // the handlers away from those states.
        if (isAdded()) {
            if (getActivity() == null) {
                return false;
            }
            if (eventCode == EventCodes.SHORTS_REFRESH) {
                shortsList.loadPage(ApiEndpoints.postFeedUrl);
            } else if (eventCode == EventCodes.SHORTS_RESET) {
                resetState();
            } else if (eventCode == EventCodes.MENU_CLOSE && data != null && data.length > 0 && (Boolean) data[0] && fabMenu != null) {
                fabMenu.close(false);
            }
        }


        // Returns false for every event code.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three registrations are mirrored by the unregister calls in onDestroy. Keep the
        // two lists in step.
        EventBus.getInstance().register(this, EventCodes.SHORTS_REFRESH);
        EventBus.getInstance().register(this, EventCodes.SHORTS_RESET);
        EventBus.getInstance().register(this, EventCodes.MENU_CLOSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole view, its listeners and the first load are set up only on the first call.
        // Later calls reuse the view and only detach it.
        if (null == rootView) {

            rootView = inflater.inflate(R.layout.short_fragment, container, false);

            shortsList = (UniversalRecyclerView) rootView.findViewById(R.id.sf_list);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fqf_swipe_refresh);
            shortsList.setPageId("ShortsFragment");

            fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.FloatingMenu);
            videoButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionVideo);
            articleButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionArticle);
            questionButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionQuestion);
            answerButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionAnswer);
            editImageButton = (FloatingActionButton) rootView.findViewById(R.id.floatingActionEditImage);

            // The menu toggles without animation. After 400 ms the five buttons are shown or
            // hidden to match the state the menu ended in, and the layout is requested again so
            // the menu's size follows the visible buttons.
            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabMenu.toggle(false);
                    GeneralUtils.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fabMenu.isOpened()) {
                                articleButton.setVisibility(View.VISIBLE);
                                answerButton.setVisibility(View.VISIBLE);
                                videoButton.setVisibility(View.VISIBLE);
                                questionButton.setVisibility(View.VISIBLE);
                                editImageButton.setVisibility(View.VISIBLE);
                            } else {
                                articleButton.setVisibility(View.GONE);
                                answerButton.setVisibility(View.GONE);
                                videoButton.setVisibility(View.GONE);
                                questionButton.setVisibility(View.GONE);
                                editImageButton.setVisibility(View.GONE);
                            }

                            fabMenu.requestLayout();
                        }
                    }, 400);
                }
            });

            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the answer and question buttons route through DeepLinkRouter by path
                    // instead of opening a screen directly.
                    DeepLinkRouter.routeDeepLink("/taggedrhymes?tag=unanswered", null);
                }
            });

            questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeepLinkRouter.routeDeepLink("/askquestion", null);
                }
            });

            editImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openImageEditor();
                }
            });


            articleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackSignup("floatingAction", "click", "write_article");
                    // The article and video buttons open the same post screen and differ only in
                    // the flag passed.
                    FragmentNavigator.showPostArticle(false);
                }
            });

            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackSignup("floatingAction", "click", "add_video");
                    FragmentNavigator.showPostArticle(true);
                }
            });
            JSONObject model = new JSONObject();
            try {
                model.put("ty", "cc");
                model.put("txt", "Hi, Share an update");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The spinner is stopped as soon as the reload is requested, not when the new data
            // arrives.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Analytics.trackSeeMore("shortRefresh");
                    shortsList.loadPage(ApiEndpoints.postFeedUrl);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                }
            });

            shortsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Reports only when the list comes to rest, once per scroll. The cast requires
                    // a LinearLayoutManager. When no item is fully visible, the position is
                    // RecyclerView.NO_POSITION (-1), and it is posted as is.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                        EventBus.getInstance().post(EventCodes.SCROLL_POSITION, pos);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // Initial feed load. Later reloads come from swipe-to-refresh or SHORTS_REFRESH.
            shortsList.loadPage(ApiEndpoints.postFeedUrl);

        } else {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
            // The welcome dialog is shown once, the first time the cached view is reused.
            if (AppPrefs.getPrefs().getBoolean(PrefKeys.firstLaunchKey, true)) {
                // The flag is saved before the dialog shows, so the dialog appears at most once
                // even if the user leaves without pressing OK.
                AppPrefs.saveBoolean(PrefKeys.firstLaunchKey, false);



                AlertDialog alertDialog = new AlertDialog.Builder(FragmentNavigator.getContext()).create();
                alertDialog.setTitle("Welcome to GoParento");
                alertDialog.setMessage("Ask your first question on GoParento");
                alertDialog.setIcon(R.drawable.logo);
                // Only the OK button leads to the ask-question screen.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentNavigator.showAskQuestion();
                    }
                });
                alertDialog.show();
                Toast.makeText(FragmentNavigator.getContext(), "First Time Launch", Toast.LENGTH_LONG).show();
            }
        }
        // Tracked on every onCreateView, whether the view is new or reused.
        Analytics.trackScreen("short_fragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the same three codes registered in onCreate, so the bus no longer calls this
        // fragment once it is destroyed.
        EventBus.getInstance().unregister(this, EventCodes.SHORTS_REFRESH);
        EventBus.getInstance().unregister(this, EventCodes.SHORTS_RESET);
        EventBus.getInstance().unregister(this, EventCodes.MENU_CLOSE);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
