/*
 * Binds one answer JSON to a row. The JSON is parsed into a Comment, and the row shows the
 * linkified text, the author's name, achievement line and image, a relative creation time, and an
 * upvote pill styled by whether the current user has upvoted. Tapping the pill sends the toggled
 * state through UpvoteTask; only on success does it flip the local Comment's flag and count and
 * repaint through updateUpvoteView. Experts see a mark that posts an approval request. For
 * editable answers, tapping the text opens a content options dialog whose result either reports
 * the removal to the caller's callback with the answer id, or writes the edited text back into the
 * view and the JSON object. Because holders are recycled, each optional view and listener is set
 * or cleared on every bind.
 */
package com.test.viewholders;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.text.TextFormatter;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Views.CustomTextUnitView;
import com.test.Views.UserImageUnitView;
import com.test.model.Comment;
import com.test.model.UserProfile;
import com.test.network.ShortPostTask;
import com.test.network.UpvoteTask;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerViewHolder extends RecyclerView.ViewHolder {
    private UserImageUnitView userImage;
    private TextView userName;
    private TextView answerText;
    private TextView verb;

    private LinearLayout upvoteLayout;
    private TextView upvoteText;
    private TextView upvoteCount;

    private View upvoteLine;
    private TextView userAcvText;
    private CustomTextUnitView expertApprovedText;
    private View expertApprovedMark;

    public AnswerViewHolder(View itemView) {
        super(itemView);
        userImage = (UserImageUnitView) itemView.findViewById(R.id.user_image);
        userName = (TextView) itemView.findViewById(R.id.comment_user_name);
        answerText = (TextView) itemView.findViewById(R.id.answer_text);
        verb = (TextView) itemView.findViewById(R.id.verb);

        upvoteLayout = (LinearLayout) itemView.findViewById(R.id.cuv_upvote_layout);
        upvoteText = (TextView) itemView.findViewById(R.id.cuv_upvote_text);
        upvoteCount = (TextView) itemView.findViewById(R.id.cuv_upvote_count);
        upvoteLine = itemView.findViewById(R.id.cuv_line);
        userAcvText = (TextView) itemView.findViewById(R.id.user_acv_text);
        expertApprovedText = (CustomTextUnitView) itemView.findViewById(R.id.expert_aproved_text);
        // The typeface is set once here because it does not depend on the bound data.
        expertApprovedText.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");

        expertApprovedMark = itemView.findViewById(R.id.expert_aproved_mark);
    }

    /**
     * Two styles. An upvoted answer gets grey colors and always shows its count, even 0. Otherwise
     * it gets blue colors, and the count and divider are hidden unless the count is positive: 3
     * shows the upvote label with "3", while 0 shows the label alone. The layout's background must
     * be a GradientDrawable for the cast.
     */
    private void updateUpvoteView(Comment comment) {
        GradientDrawable background = (GradientDrawable) upvoteLayout.getBackground();
        Resources res = FragmentNavigator.getContext().getResources();
        if (comment.isUserFlagged()) {
            background.setColor(ResourcesCompat.getColor(res, R.color.md_grey_200, null));
            upvoteText.setTextColor(ResourcesCompat.getColor(res, R.color.md_grey_600, null));
            upvoteCount.setTextColor(ResourcesCompat.getColor(res, R.color.md_grey_600, null));
            upvoteText.setText(R.string.upvoted);
            upvoteCount.setText(comment.getUserCount() + "");
            upvoteLine.setVisibility(View.VISIBLE);
            upvoteCount.setVisibility(View.VISIBLE);
        } else {
            background.setColor(ResourcesCompat.getColor(res, R.color.md_light_blue_100, null));
            upvoteText.setTextColor(ResourcesCompat.getColor(res, R.color.md_blue_800, null));
            upvoteCount.setTextColor(ResourcesCompat.getColor(res, R.color.md_blue_800, null));
            upvoteText.setText(R.string.upvote);
            if (comment.getUserCount() <= 0) {
                upvoteCount.setVisibility(View.GONE);
                upvoteLine.setVisibility(View.GONE);
            } else {
                upvoteCount.setVisibility(View.VISIBLE);
                upvoteLine.setVisibility(View.VISIBLE);
                upvoteCount.setText(comment.getUserCount() + "");
            }
        }
    }

    /**
     * Returns early when Comment.fromJson yields null, before any view or listener is touched.
     */
    public void bind(final JSONObject object, final ResultCallback callback) {
        final Comment com = Comment.fromJson(object);
        if (com == null) {
            return;
        }
        answerText.setText(com.getText());

        // Runs after setText because it works on the text already in the view.
        AppUtils.linkifyLinks(answerText);
        updateUpvoteView(com);

        final UserProfile profile = com.getUser();
        // With no user, the name, achievement line and image are left as they were.
        if (profile != null) {
            userName.setText(TextFormatter.formatName(profile.getName()));
            if (profile.getAchText() != null) {
                userAcvText.setVisibility(View.VISIBLE);
                userAcvText.setText(profile.getAchText());
            } else {
                userAcvText.setVisibility(View.GONE);
            }


            userImage.bind(profile);
        }


        boolean isExpertApproved = object.optBoolean("isApproved");
        if (isExpertApproved) {
            expertApprovedText.setVisibility(View.VISIBLE);
        } else {
            expertApprovedText.setVisibility(View.GONE);
        }
        // Runs after the isApproved check and overrides it: the label is visible only when the
        // answer has a user whose "ut" text is non-empty, whatever isApproved says.
        if (profile != null && !TextUtils.isEmpty(profile.getUt())) {
            expertApprovedText.setVisibility(View.VISIBLE);
            expertApprovedText.setText(profile.getUt());
        } else {
            expertApprovedText.setVisibility(View.GONE);
        }

        // Both profile listeners capture this bind's profile, and they are replaced on every bind.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile != null) {
                    FragmentNavigator.replaceFragment(ProfileFragment.newInstance(profile.getUserId()), true, true);
                }
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile != null) {
                    FragmentNavigator.replaceFragment(ProfileFragment.newInstance(profile.getUserId()), true, true);
                }
            }
        });


        // The visibility check uses the parsed creation time, but the text is computed from the
        // raw "ct" value. With second resolution, a time 90 seconds before now renders as "1
        // minute ago".
        if (com.getCreatedAt() != 0) {
            verb.setVisibility(View.VISIBLE);
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(new Date(object.optLong("ct")).getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.SECOND_IN_MILLIS);
            verb.setText(relativeTime);
        } else {
            verb.setVisibility(View.GONE);
        }

        upvoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built per click, so it reads the Comment's state when the result arrives rather
                // than when the pill was bound.
                ResultCallback upvoteCallback = new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState loadState, Object result) {
                        if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                            if (com.isUserFlagged()) {
                                com.decrementUserCount();
                                com.setUserFlagged(false);
                            } else {
                                com.incrementUserCount();
                                com.setUserFlagged(true);
                            }
                            updateUpvoteView(com);
                        } else {
                            Analytics.trackEvent("Upvote", "fail", "Ans");
                        }
                    }
                };
                // Requests the opposite of the current state: an already upvoted answer sends
                // false. Local state changes only in the success branch, so a failed request
                // leaves the pill unchanged and logs an analytics event.
                UpvoteTask.upvote(com.getId(), !com.isUserFlagged(), upvoteCallback);


            }
        });

        // The mark appears only for an expert user viewing an answer that is not an ad.
        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isExpert() && !com.isAd()) {
            expertApprovedMark.setVisibility(View.VISIBLE);
            expertApprovedMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("aprByExp", true);
                        request.put("ty", "cm");
                        request.put("id", object.optString("id"));
                        // Sent with a null callback, so nothing on this row changes after the
                        // approval request.
                        ShortPostTask.post("api/v1/updateactivity", request, null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            expertApprovedMark.setVisibility(View.GONE);
        }

        if (com.isEditable()) {

            // Result 1 means the answer was removed; a String is the edited answer text
            final ResultCallback optionsCallback = new ResultCallback() {
                @Override
                public void onResult(AppUtils.LoadState loadState, Object result) {
                    if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                        // A removal is reported to the caller with the answer id, and the method
                        // returns before the text-update branch.
                        if (result instanceof Integer && (int) result == 1) {
                            if (callback != null) {
                                callback.onResult(AppUtils.LoadState.SUCCESS, com.getId());
                            }
                            return;
                        }

                        if (result instanceof String) {
                            answerText.setText(((String) result));
                            // Kept in the item, so the options and a later bind use the edited text.
                            try {
                                object.put("comment", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            };
            answerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject options = new JSONObject();
                    try {
                        options.put("id", com.getId());
                        // Reads "comment" from the item at click time, so it picks up an edit
                        // stored by the options callback.
                        options.put("text", object.optString("comment"));
                        // With org.json, putting null removes the key, so "db" is absent when the
                        // answer has no user.
                        options.put("db", profile != null ? profile.getUserId() : null);
                        ActionDialogs.ContentOptionsDialog.show(1, options, optionsCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {
            // Cleared so a recycled holder does not keep the click handler of a previous editable
            // answer.
            answerText.setOnClickListener(null);
        }
    }
}
