/*
 * Shows one question with its answers, loaded from "api/v1/getquestion/<id>", and lets the user
 * post a new answer. Tapping the input field opens a separate input screen. Its callback returns
 * the text and an optional anonymous flag, goes back from that screen and calls postComment.
 * postComment builds a JSON answer, sends it through AnswerPostTask and, on success, appends it to
 * the list with the current user attached. The list's first response sets showAnonymous, which the
 * next input screen receives. isPosting blocks a second post while one is pending. The built view
 * is cached in rootView until onRefresh clears it.
 */
package com.test.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.ChildLockClickListener;
import com.test.Utils.EventCallback;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.Analytics;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Views.UniversalRecyclerView;
import com.test.model.UserProfile;
import com.test.network.AnswerPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailFragment extends BaseFragment {

    private View rootView;
    /**
     * Acts as a button that opens the input screen rather than as a text field typed into. It is
     * cleared after a successful post.
     */
    private TextView commentInput;

    private UniversalRecyclerView answerList;
    private String questionId;
    /**
     * True from the moment a post is sent until its result arrives. Each tap on the input field
     * resets it to false.
     */
    private boolean isPosting = false;

    /**
     * Starts false and changes only when a successful first page response carries "show_anon".
     */
    private boolean showAnonymous = false;

    private void postComment(String commentText, boolean isAnon) {
        // Whitespace-only text is rejected before anything is built or sent.
        if (commentText.trim().isEmpty()) {
            Snackbar.make(rootView, "Comment can't be empty", Snackbar.LENGTH_SHORT).show();
            return;
        }
        final JSONObject comment = new JSONObject();
        try {
            comment.put("comment", commentText);
            comment.put("temp_id", AskQuestionFragment.generateTempId());
            comment.put("qid", questionId);
            comment.put("ty", "ans");
            comment.put("et", "qa");
            comment.put("is_anon", isAnon);
            // "ct" holds the creation time in epoch milliseconds. "temp_id" comes from
            // AskQuestionFragment's generator.
            comment.put("ct", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback clears isPosting on every outcome so that another post can follow. On
        // success it copies a String result into "id". The answer is added to the list only when a
        // user is signed in, so with no current user it is posted but not shown locally.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object data) {
                isPosting = false;
                if (state.equals(AppUtils.LoadState.SUCCESS)) {
                    AppUtils.showLongToast("Comment Added");
                    commentInput.setText("");
                    try {
                        if (data instanceof String) {
                            comment.put("id", data);
                        }
                        if(UserSession.getCurrentUser()!=null) {
                            comment.put("user", UserProfile.toJson(UserSession.getCurrentUser()));
                            answerList.addItem(comment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showLongToast("Unable to comment, Try again");
                }
            }
        };
        // This check comes after the callback is built but before sending. A tap while a post is
        // pending is dropped without any message.
        if (isPosting) {
            return;
        }
        isPosting = true;
        AnswerPostTask.post(comment, resultCallback);
    }

    public EventCallback createDetailCallback() {
        return new EventCallback() {
            @Override
            public void onEvent(AppUtils.LoadState state, Object... data) {
                // The first page response tells whether anonymous answers are offered
                if(state.equals(AppUtils.LoadState.SUCCESS) && data!=null && data.length>0) {
                    JSONObject jsonObject = (JSONObject) data[0];
                    // optString returns an empty string for a missing key, so a response without
                    // "msc" is skipped rather than failing. Only a "700" value updates
                    // showAnonymous.
                    if(jsonObject.optString("msc").equals("700")) {
                        showAnonymous = jsonObject.optBoolean("show_anon",false);
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Dropping the cached view makes the next onCreateView inflate a fresh layout and fetch
        // the question again.
        rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.trackScreen("DetailQuestionScreen");
        setHasOptionsMenu(true);
        // The layout, listeners and first load are set up once per cached view.
        if (rootView == null) {
            Bundle argument = getArguments();
            // Without an "id" argument, questionId keeps its earlier value.
            if (argument != null && argument.containsKey("id")) {
                questionId = argument.getString("id");
            }
            rootView = inflater.inflate(R.layout.comment_fragment, container, false);
            commentInput = (TextView) rootView
                    .findViewById(R.id.write_comment);
            ((TextView) rootView.findViewById(R.id.comment_page_title)).setText(R.string.comment_page_title);

            answerList = (UniversalRecyclerView) rootView.findViewById(R.id.question_detail_list);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            LinearLayout shareQuestion = (LinearLayout) rootView.findViewById(R.id.share_question);
            shareQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs at least one rendered row, because the first child view of the
                    // list is what gets captured as the screenshot.
                    if (answerList.getChildCount() <= 0) {
                        AppUtils.showShortToast("Wait while page is loading..");
                        return;
                    }
                    Analytics.trackShare("Question Page", "Top Button");
                    AppUtils.shareScreenshot(questionId, "ques",
                            answerList.getChildAt(0), AppUtils.buildQuestionShareText(questionId), null, getActivity());
                }
            });

            commentInput.setOnClickListener(new ChildLockClickListener() {
                @Override
                public void handleClick(View v) {
                    // Resetting here means an earlier post whose result never came back cannot
                    // block a new one.
                    isPosting = false;
                    FragmentNavigator.showCommentInput(new EventCallback() {
                        @Override
                        public void onEvent(AppUtils.LoadState state, Object... data) {
                            if(data == null){
                                return;
                            }
                            if (data.length > 0) {
                                if (data[0] instanceof String) {
                                    String commentText = (String) data[0];
                                    // Goes back through the activity to leave the input screen
                                    // before the answer is sent.
                                    getActivity().onBackPressed();
                                    boolean isAnon = false;
                                    // The anonymous flag is optional. It counts only when a second
                                    // element exists and unboxes to true.
                                    if (data.length>1 && (boolean) data[1]) {
                                        isAnon = true;
                                    }
                                    postComment(commentText, isAnon);
                                }
                            }
                        }
                    }, "", getString(R.string.add_answer), getString(R.string.answer_hint_text), showAnonymous);
                }
            });
            // The callback is registered before loadPage so that the first response is sure to
            // reach it.
            answerList.setFirstResponseCallback(createDetailCallback());
            answerList.loadPage("api/v1/getquestion/" + questionId);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume. It makes the window resize when the keyboard appears, using the
        // activity reached through FragmentNavigator.context.
        super.onResume();
        ((Activity) FragmentNavigator.context).getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
