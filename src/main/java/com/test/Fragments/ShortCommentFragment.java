/*
 * Shows the short comments for one question and lets the user post a new one. newInstance stores
 * the question id in the arguments. onCreateView reads that id back, inflates the layout once and
 * starts loading the comment page for it. The list's first response decides whether anonymous
 * posting is offered, and that choice is passed to the comment input screen. Text from the input
 * screen goes to postComment, which builds a JSON payload and sends it through AnswerPostTask; on
 * success it appends the comment to the list locally. The isPosting flag stops a second send while
 * one is pending.
 */
package com.test.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.ChildLockClickListener;
import com.test.Utils.EventCallback;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Views.BaloBhaiTextView;
import com.test.Views.UniversalRecyclerView;
import com.test.model.UserProfile;
import com.test.network.AnswerPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortCommentFragment extends BaseFragment {


    /**
     * Cached across onCreateView calls. onRefresh clears it, so the next onCreateView inflates the
     * layout and loads the comments again.
     */
    private View rootView;
    private String questionId;
    private TextView writeCommentView;
    private UniversalRecyclerView commentList;
    /**
     * Set when a post is sent and cleared when its callback runs. It is also cleared each time the
     * comment box is tapped.
     */
    private boolean isPosting = false;
    /**
     * Starts false and changes only when the first page response carries msc "700". The value is
     * passed to the input screen each time it opens.
     */
    private boolean anonymousAllowed = false;

    public ShortCommentFragment() {
    }

    /**
     * The id goes under the "id" key, which onCreateView reads back. Without that key questionId
     * stays null.
     */
    public static ShortCommentFragment newInstance(String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", questionId);
        ShortCommentFragment fragment = new ShortCommentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Text that is empty or only whitespace shows a snackbar and sends nothing. Otherwise the
     * payload carries the untrimmed text, a temporary id, the question id, the fixed type fields,
     * the anonymous flag and the creation time in milliseconds.
     */
    private void postComment(final String text, boolean isAnonymous) {
        if (text.trim().isEmpty()) {
            Snackbar.make(rootView, "Comment can't be empty", Snackbar.LENGTH_SHORT).show();
            return;
        }
        final JSONObject map = new JSONObject();
        try {


            map.put("comment", text);
            map.put("temp_id", AskQuestionFragment.generateTempId());
            map.put("qid", questionId);
            map.put("ty", "ans");
            map.put("et", "shrt");
            map.put("is_anon", isAnonymous);
            map.put("ct", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success, the same map that was sent is reused as the list item. The server's id is
        // added when the result is a String, and the current user's profile is attached. If no
        // user is signed in, the item is not added, although the success toast and the cleared
        // input still happen.
        ResultCallback listener = new ResultCallback() {

            @Override
            public void onResult(AppUtils.LoadState status, Object result) {
                isPosting = false;
                if (status.equals(AppUtils.LoadState.SUCCESS)) {
                    AppUtils.showLongToast("Commented");
                    writeCommentView.setText("");
                    try {

                        if (result instanceof String) {
                            map.put("id", result);
                        }

                        if (UserSession.getCurrentUser() != null) {
                            map.put("user", UserProfile.toJson(UserSession.getCurrentUser()));
                            commentList.addItem(map);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showLongToast("Unable to comment, Try again");
                }
            }
        };
        // The guard comes after the payload and callback are built. A second call while posting
        // still does that work, but returns before sending.
        if (isPosting) return;
        isPosting = true;
        AnswerPostTask.post(map, listener);
    }

    public EventCallback createResponseCallback() {
        return new EventCallback() {
            @Override
            public void onEvent(AppUtils.LoadState status, Object... response) {
                // Only a successful response whose first element has msc equal to "700" changes
                // the flag, and show_anon defaults to false when it is absent. The cast assumes
                // the first element is a JSONObject.
                if (status.equals(AppUtils.LoadState.SUCCESS) && response != null && response.length > 0) {
                    JSONObject object = (JSONObject) response[0];
                    if (object.optString("msc").equals("700")) {
                        anonymousAllowed = object.optBoolean("show_anon", false);
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Dropping the cached view makes the next onCreateView rebuild the screen and fetch the
        // comments again.
        rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Analytics.trackScreen("DetailQuestionScreen");
        setHasOptionsMenu(true);
        if (rootView == null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("id")) {
                questionId = bundle.getString("id");
            }

            rootView = inflater.inflate(R.layout.comment_fragment, container, false);
            writeCommentView = (TextView) rootView.findViewById(R.id.write_comment);
            writeCommentView.setHint(getString(R.string.add_a_comment_on_short));
            ((BaloBhaiTextView) rootView.findViewById(R.id.comment_page_title)).setText(R.string.short_comment_page_title);
            commentList = (UniversalRecyclerView) rootView.findViewById(R.id.question_detail_list);
            Toolbar actionBar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            actionBar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            actionBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            LinearLayout shareQuestion = (LinearLayout) rootView.findViewById(R.id.share_question);

            shareQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.trackShare("Short Comments", "Top Button");
                    AppUtils.shareAppMessage(AppUtils.buildShortShareText(questionId));
                }
            });

            // ChildLockClickListener decides whether handleClick runs. isPosting is cleared first
            // so that each new attempt from the input screen starts unblocked.
            writeCommentView.setOnClickListener(new ChildLockClickListener() {
                @Override
                public void handleClick(View v) {
                    isPosting = false;
                    FragmentNavigator.showCommentInput(new EventCallback() {
                        @Override
                        public void onEvent(AppUtils.LoadState status, Object... response) {
                            // The input screen returns the text in response[0] and, optionally,
                            // the anonymous choice as a Boolean in response[1]. Any other shape is
                            // ignored. The input screen is closed with a back press before the
                            // comment is posted.
                            if (response == null) return;
                            boolean isAnonymous = false;
                            if (response.length > 0) {
                                if (response[0] instanceof String) {
                                    String commentText = (String) response[0];
                                    getActivity().onBackPressed();
                                    if (response.length > 1) {
                                        isAnonymous = ((Boolean) response[1]).booleanValue();
                                    }
                                    postComment(commentText, isAnonymous);
                                }
                            }
                        }
                    }, "", getString(R.string.comment), getString(R.string.add_comment_hint), anonymousAllowed);


                }
            });


            // Set before loadPage so the very first response can update anonymousAllowed.
            commentList.setFirstResponseCallback(createResponseCallback());

            // Example: for question id "42" the list loads "api/v1/shortcomments/42".
            commentList.loadPage("api/v1/shortcomments/" + questionId);

        } else {

            // A reused view may still be attached to its old container, and it must be detached
            // before it is returned for adding again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Makes the window resize for the soft keyboard while this screen is resumed.
        // FragmentNavigator.context must be an Activity, or the cast fails.
        super.onResume();
        ((Activity) FragmentNavigator.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
