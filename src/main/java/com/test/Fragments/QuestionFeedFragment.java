/*
 * Shows the question feed in a pull-to-refresh list, with an ask-question header and a floating
 * menu whose two buttons route to the ask-question and unanswered-tag deep links. The layout is
 * inflated and wired once, and the feed is first loaded at that point; later onCreateView calls
 * return the same view. A static weak reference to the newest instance lets refreshIfVisible
 * reload the feed from other code. An event-bus subscription updates the header when the
 * configured question text changes.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baby.android.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.test.Utils.Analytics;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.AppConfig;
import com.test.Utils.ChildLockClickListener;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.events.EventBus;
import com.test.Views.UniversalRecyclerView;

import java.lang.ref.WeakReference;

public class QuestionFeedFragment extends BaseFragment implements EventBus.EventListener{
    private SwipeRefreshLayout swipeRefresh;
    private UniversalRecyclerView recyclerView;
    private View rootView;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton answerButton;
    private FloatingActionButton questionButton;
    /**
     * Weak so that a stale fragment can still be garbage-collected. It is set only when the layout
     * is first built.
     */
    private static WeakReference<BaseFragment> instanceRef;
    private TextView askQuestionView;

    /**
     * Reloads the feed of the last instance that built its layout, if that instance is still
     * reachable; it does not check whether that instance is on screen.
     */
    public static void refreshIfVisible() {
        if (instanceRef != null && instanceRef.get() != null) {
            ((QuestionFeedFragment) instanceRef.get()).reloadFeed();
        }
    }

    private void reloadFeed() {
        recyclerView.loadPage(ApiEndpoints.feedUrl);
    }

    private void updateHeaderText() {
        if (!TextUtils.isEmpty(AppConfig.questionText) && askQuestionView != null) {
            askQuestionView.setText(AppConfig.questionText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists. For that reason onEvent and
        // updateHeaderText both guard against a detached fragment or a missing header view.
        EventBus.getInstance().register(this, EventCodes.QUESTION_TEXT_CHANGED);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // First creation only. On later calls the cached view is reused and the feed is not
        // reloaded.
        if (rootView == null) {
            instanceRef = new WeakReference<>(this);
            rootView = inflater.inflate(R.layout.fragment_questions_feed, container, false);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fqf_swipe_refresh);
            recyclerView = (UniversalRecyclerView) rootView.findViewById(R.id.question_detail_list);
            actionMenu = (FloatingActionMenu) rootView.findViewById(R.id.qa_FloatingMenu);
            answerButton = (FloatingActionButton) rootView.findViewById(R.id.qa_floatingActionAnswer);
            questionButton = (FloatingActionButton) rootView.findViewById(R.id.qa_floatingActionQuestion);


            recyclerView.setPageId("QuestionAnswerFragment");
            askQuestionView = (TextView) rootView.findViewById(R.id.ask_question);

            askQuestionView.setOnClickListener(new ChildLockClickListener() {
                @Override public void handleClick(View v) {
                    Analytics.trackCategory("QA_PAGE_ASK_CLICKED");
                    FragmentNavigator.showAskQuestion();
                }
            });
            // The header starts hidden, but its text is still filled in below so it is ready if it
            // is later shown.
            askQuestionView.setVisibility(View.GONE);

            // Empty or null config text keeps the text set in the layout.
            if (!TextUtils.isEmpty(AppConfig.questionText) && askQuestionView != null) {
                askQuestionView.setText(AppConfig.questionText);
            }

            questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackSignup("floatingAction", "click", "ask_question");
                    DeepLinkRouter.routeDeepLink("/askquestion", null);

                }
            });
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackSignup("floatingAction", "click", "write_answer");
                    DeepLinkRouter.routeDeepLink("/taggedrhymes?tag=unanswered", null);
                }
            });
            recyclerView.loadPage(ApiEndpoints.feedUrl);
            // The spinner is switched off right after the load is requested, not when the load
            // finishes.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Analytics.trackSeeMore("feedRefresh");
                    recyclerView.loadPage(ApiEndpoints.feedUrl);
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(true);
                }
            });

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Returns false in every case, including for the code it handles.
     */
    @Override
    public boolean onEvent(int code, Object... args) {
        if (!isAdded()) {
            return false;
        }
        if (getActivity() == null) {
            return false;
        }
        if (code == EventCodes.QUESTION_TEXT_CHANGED) {
            updateHeaderText();
        }
        return false;
    }
}
