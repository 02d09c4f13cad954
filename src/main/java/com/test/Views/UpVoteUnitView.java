/*
 * A compound upvote button for one Comment: it inflates a layout, styles it from the comment's
 * flag and count, and on tap sends an upvote or its reversal through UpvoteTask. The comment
 * object is shared state, since the server callback edits its flag and count in place and then
 * restyles the view from it, so the view does not change before the server answers. Every
 * constructor goes through initView, so the child views are found whichever way the view is
 * created.
 */
package com.test.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.model.Comment;
import com.test.network.UpvoteTask;

public class UpVoteUnitView extends LinearLayout {
    private TextView upvoteText;
    private TextView upvoteCount;
    private View line;
    private LinearLayout upvoteLayout;

    public UpVoteUnitView(Context context) {
        super(context);
        initView(context);
    }

    public UpVoteUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpVoteUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public UpVoteUnitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Must run before any bind, since setUpvoteDownVote reads the four child views found here.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.upvote_unit_view, this, true);
        upvoteText = (TextView) findViewById(R.id.cuv_upvote_text);
        upvoteCount = (TextView) findViewById(R.id.cuv_upvote_count);
        line = findViewById(R.id.cuv_line);
        upvoteLayout = (LinearLayout) findViewById(R.id.cuv_upvote_layout);
    }

    /**
     * Flagged comments get a grey style reading upvoted with the count always shown, even when it
     * is zero; unflagged ones get a blue style and show count and divider only above zero. For
     * example, unflagged with count 0 hides both; after a successful tap the count becomes 1 and
     * the grey style shows 1.
     */
    private void setUpvoteDownVote(Comment comment) {
        // The cast requires the layout's background to be a GradientDrawable; its fill color is
        // changed directly rather than swapping drawables.
        GradientDrawable bgShape = (GradientDrawable) upvoteLayout.getBackground();
        Resources res = FragmentNavigator.getContext().getResources();
        if (comment.isUserFlagged()) {
            bgShape.setColor(ResourcesCompat.getColor(res, R.color.md_grey_200, null));
            upvoteText.setTextColor(ResourcesCompat.getColor(res, R.color.md_grey_600, null));
            upvoteCount.setTextColor(ResourcesCompat.getColor(res, R.color.md_grey_600, null));
            upvoteText.setText(R.string.upvoted);
            upvoteCount.setText(comment.getUserCount() + "");
            line.setVisibility(VISIBLE);
            upvoteCount.setVisibility(VISIBLE);
        } else {
            bgShape.setColor(ResourcesCompat.getColor(res, R.color.md_light_blue_100, null));
            upvoteText.setTextColor(ResourcesCompat.getColor(res, R.color.md_blue_800, null));
            upvoteCount.setTextColor(ResourcesCompat.getColor(res, R.color.md_blue_800, null));
            upvoteText.setText(R.string.upvote);
            if (comment.getUserCount() > 0) {
                upvoteCount.setVisibility(VISIBLE);
                line.setVisibility(VISIBLE);
                upvoteCount.setText(comment.getUserCount() + "");
            } else {
                upvoteCount.setVisibility(GONE);
                line.setVisibility(GONE);
            }
        }
    }

    /**
     * A null comment hides the whole view. Each bind installs a new click listener, so a recycled
     * view only acts on the latest comment.
     */
    public void bind(final Comment comment) {
        if (comment == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setUpvoteDownVote(comment);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean upvote = !comment.isUserFlagged();
                // the local state is set to what was sent only after the server accepted it
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState status, Object data) {
                        // On failure neither flag nor count changes; only an analytics event is
                        // sent, so the view keeps its old look.
                        if (status.equals(AppUtils.LoadState.SUCCESS)) {
                            if (comment.isUserFlagged() && !upvote) {
                                comment.decrementUserCount();
                                comment.setUserFlagged(false);
                            } else if (!comment.isUserFlagged() && upvote) {
                                comment.incrementUserCount();
                                comment.setUserFlagged(true);
                            }
                            // Restyles after the in-place update so the text, colors and count
                            // match the new state.
                            setUpvoteDownVote(comment);
                        } else {
                            Analytics.trackSignup("Upvote", "fail", "Ans");
                        }
                    }
                };
                // The request asks for the opposite of the current flag. Quick repeated taps can
                // each send the same value, because the flag only changes when a result arrives;
                // a result that finds the flag already at its value leaves flag and count alone.
                UpvoteTask.upvote(comment.getId(), upvote, callback);
            }
        });
    }
}
