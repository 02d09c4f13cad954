/*
 * Binds one question item from a JSON object onto a list row: the question text, a verb or
 * relative-time line, the view count, curator-only spam and send-to-all buttons, and, when there
 * are answers, the latest answerer's profile and answer preview. bind is the entry point and runs
 * each time the row is reused. setupSpamControls attaches MarkSpamClickListener and
 * SendToAllClickListener, which start the background tasks. Taps on the question, its more action,
 * the answer area, the last answer and the more-answers link all log "Q_opened" and open the
 * question detail by the item's "id".
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.ActionCallback;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.UserSession;
import com.test.Utils.text.TextFormatter;
import com.test.Views.BaloBhaiTextView;
import com.test.Views.CustomEllipsizeTextView;
import com.test.Views.UpVoteUnitView;
import com.test.Views.UserImageUnitView;
import com.test.model.Comment;
import com.test.model.UserProfile;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    private TextView verbText;
    private CustomEllipsizeTextView questionText;
    private final LinearLayout answerLayout;
    private UserImageUnitView userImage;
    private TextView userNameText, lastCommentText, viewCountText;
    private TextView markSpamText;
    private TextView informAllText;
    private TextView moreCommentText;
    private BaloBhaiTextView expertApprovedText;
    private TextView userAcvText;
    private UpVoteUnitView upVoteView;
    private RelativeLayout userLayout;

    /**
     * Each child view is looked up once here. The layout must contain every id, or a later bind
     * dereferences a null view.
     */
    public QuestionViewHolder(View itemView) {
        super(itemView);
        this.questionText = (CustomEllipsizeTextView) itemView.findViewById(R.id.quv_question);
        this.verbText = (TextView) itemView.findViewById(R.id.verb);
        this.userLayout = (RelativeLayout) itemView.findViewById(R.id.user_layout);
        this.answerLayout = (LinearLayout) itemView.findViewById(R.id.answer_text);
        this.userImage = (UserImageUnitView) itemView.findViewById(R.id.quv_user_image);
        this.userNameText = (TextView) itemView.findViewById(R.id.comment_user_name);
        this.lastCommentText = (TextView) itemView.findViewById(R.id.quv_last_comment);
        this.markSpamText = (TextView) itemView.findViewById(R.id.mark_spam);
        this.informAllText = (TextView) itemView.findViewById(R.id.inform_all);
        this.viewCountText = (TextView) itemView.findViewById(R.id.view_count);
        this.moreCommentText = (TextView) itemView.findViewById(R.id.more_comment_text);
        this.expertApprovedText = (BaloBhaiTextView) itemView.findViewById(R.id.expert_aproved_text);
        this.userAcvText = (TextView) itemView.findViewById(R.id.user_acv_text);
        this.upVoteView = (UpVoteUnitView) itemView.findViewById(R.id.upvote_outside);
    }

    /**
     * The spam button appears only for a signed-in curator, and send-to-all also needs
     * AppUtils.debugLogging. Both branches set both visibilities, so a recycled row drops a
     * curator's buttons when the current user is not a curator.
     */
    private void setupSpamControls(JSONObject json) {
        if(UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isCurator()) {
            markSpamText.setVisibility(View.VISIBLE);
            markSpamText.setOnClickListener(new MarkSpamClickListener(this, json));
            if(AppUtils.debugLogging) {
                informAllText.setVisibility(View.VISIBLE);
                informAllText.setOnClickListener(new SendToAllClickListener(this, json));
            } else {
                informAllText.setVisibility(View.GONE);
            }
        } else {
            markSpamText.setVisibility(View.GONE);
            informAllText.setVisibility(View.GONE);
        }
    }

    /**
     * Missing keys fall back to the org.json defaults: empty string, 0 or false.
     */
    public void bind(final JSONObject json) {
        this.questionText.setText(TextFormatter.format(json.optString("q"), new char[10]));
        // A "verb" string takes precedence over the timestamp. Only without one does a non-zero
        // "ct" become a relative time; with neither, the line is hidden.
        if(json.optString("verb", null) != null) {
            this.verbText.setVisibility(View.VISIBLE);
            this.verbText.setText(json.optString("verb"));
        } else if(json.optLong("ct") != 0 && json.optString("verb", null) == null){
            this.verbText.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder(DateUtils.getRelativeTimeSpanString(new Date(json.optLong("ct")).getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS));
            this.verbText.setText(stringBuilder.toString());
        } else {
            this.verbText.setVisibility(View.GONE);
        }
        // Collapsed items are capped at four lines, others have no cap; whichever branch runs, the
        // post text is set again just below.
        if(json.optBoolean("min", false)) {
            this.questionText.setMaxLines(4);
            this.questionText.setPostText(TextFormatter.format(json.optString("q"), new char[10]));
        } else {
            this.questionText.setMaxLines(Integer.MAX_VALUE);
            this.questionText.setOriginalText(TextFormatter.format(json.optString("q"), new char[10]));
        }
        this.questionText.setPostText(TextFormatter.format(json.optString("q"), new char[10]));
        // With vc 12 the text is "12 " followed by the read string. With vc 0 or no key, the text
        // is cleared, so the count from a previous item is not left behind.
        long vCount = json.optLong("vc", 0);
        if(vCount > 0) {
            this.viewCountText.setText(vCount + " " + itemView.getContext().getString(R.string.read));
        } else {
            this.viewCountText.setText("");
        }

        // This runs before the is_f_p check, so the spam buttons are refreshed for every item,
        // including the ones that return early.
        setupSpamControls(json);
        // Items flagged "is_f_p" show only the question, which opens nothing; returning here
        // leaves the answer views as the previous bind set them, but none of its tap targets.
        if (json.optBoolean("is_f_p", false)) {
            itemView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.bottom_admin).setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
            this.questionText.setOnMoreClickAction(null);
            this.questionText.setOnClickListener(null);
            this.answerLayout.setOnClickListener(null);
            this.lastCommentText.setOnClickListener(null);
            return;
        } else {
            // These must be shown again because a recycled row may last have held an is_f_p item,
            // which hid them.
            itemView.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.bottom_admin).setVisibility(View.VISIBLE);
        }
        // The answer branch needs both cc > 0 and a "user" object. An item with cc 3 but no user
        // takes the else branch and shows no answerer.
        final JSONObject userJson = json.optJSONObject("user");
        final int commentCount = json.optInt("cc", 0);
        // The params are changed in place, so the answer area's parent must be a FrameLayout or
        // this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) answerLayout.getLayoutParams();
        if(commentCount > 0 && userJson != null) {
            this.upVoteView.setVisibility(View.GONE);
            Comment answer = Comment.fromJson(json.optJSONObject("answer"));
            this.upVoteView.bind(answer);
            // The answer area is centred when Comment.fromJson returns an answer and left-aligned
            // when it returns null.
            params.gravity = answer != null ? Gravity.CENTER : Gravity.LEFT;
            answerLayout.invalidate();
            final UserProfile userProfile = new UserProfile(userJson);
            userLayout.setVisibility(View.VISIBLE);
            this.userNameText.setText(TextFormatter.formatName(userProfile.getName()));
            this.userImage.setVisibility(View.VISIBLE);
            this.userImage.bind(userProfile);
            this.lastCommentText.setText(json.optString("comt"));
            AppUtils.linkifyLinks(lastCommentText);
            // With cc 2 the link reads "1" followed by the more-answers string. With cc 5 it reads
            // "(5)" followed by the view-all string. With cc 1 the link is hidden.
            if(commentCount > 1) {
                moreCommentText.setVisibility(View.VISIBLE);
                if(commentCount == 2) {
                    moreCommentText.setText((commentCount - 1)  + itemView.getContext().getString(R.string.more_answers));
                }
                else
                    moreCommentText.setText("(" + commentCount + ")" +  itemView.getContext().getString(R.string.view_all_answers));
            } else {
                this.moreCommentText.setVisibility(View.GONE);
            }
            // The listener is attached even when the link is hidden, and it opens the same detail
            // screen as the other tap targets.
            moreCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackCategory("Q_opened");
                    if(json.optBoolean("fs")) {
                        Analytics.trackSignup("search_result", "ques", "clicked");
                    }
                    FragmentNavigator.showQuestionDetail(json.optString("id"));
                }
            });

            // The label shows the profile's getUt value. TextUtils.isEmpty treats null and ""
            // alike, so either hides it.
            if(!TextUtils.isEmpty(userProfile.getUt())) {
                expertApprovedText.setVisibility(View.VISIBLE);
                expertApprovedText.setText(userProfile.getUt());
            } else {
                expertApprovedText.setVisibility(View.GONE);
            }
        } else {
            // With no answerer, the user row, the more link and the upvote view are hidden, and
            // the answer area falls back to left alignment.
            this.userLayout.setVisibility(View.GONE);
            this.moreCommentText.setVisibility(View.GONE);
            this.upVoteView.setVisibility(View.GONE);
            params.gravity = Gravity.LEFT;
            answerLayout.invalidate();
        }
        // The answer area is always made visible on this path, even when there are no answers, so
        // a collapsed or tapped row still opens the detail screen.
        this.answerLayout.setVisibility(View.VISIBLE);
        this.questionText.setOnMoreClickAction(new ActionCallback() {
            @Override
            public void onSuccess(Object... extras) {
                Analytics.trackCategory("Q_opened");
                if(json.optBoolean("fs")) {
                    Analytics.trackSignup("search_result","ques","clicked");
                }
                FragmentNavigator.showQuestionDetail(json.optString("id"));
            }

            @Override
            public void onFailure(Object... extras) {

            }
        });
        this.questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackCategory("Q_opened");
                if(json.optBoolean("fs")) {
                    Analytics.trackSignup("search_result","ques","clicked");
                }
                FragmentNavigator.showQuestionDetail(json.optString("id"));
            }
        });

        this.answerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackCategory("Q_opened");
                if(json.optBoolean("fs")) {
                    Analytics.trackSignup("search_result","ques","clicked");
                }
                FragmentNavigator.showQuestionDetail(json.optString("id"));
            }
        });
        this.lastCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackCategory("Q_opened");
                if(json.optBoolean("fs")) {
                    Analytics.trackSignup("search_result","ques","clicked");
                }
                FragmentNavigator.showQuestionDetail(json.optString("id"));
            }
        });
    }
}
