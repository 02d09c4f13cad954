/*
 * Binds one feed item, given as a JSON object, into a RecyclerView row: title, first image,
 * counters, author, role-based moderation buttons and an inline YouTube player. bind() stores the
 * item in itemJson and shortModel, and every click listener, setupApproveButton and
 * resetVisibility read those fields later, so bind must run before any of them. Tapping the image
 * of a video item calls playYouTubeVideo, which posts VIDEO_STARTED so other attached holders
 * release their players and return to the card layout. Holders listen on the EventBus only while
 * their view is attached to the window. The custom action button and the Facebook button both
 * route through onClick.
 */
package com.test.viewholders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubePlayer;
import com.test.Fragments.HorizontalPagerFragment;
import com.test.Fragments.NotificationSenderFragment;
import com.test.Utils.ActionCallback;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Utils.events.EventBus;
import com.test.Utils.text.TextFormatter;
import com.test.Views.CustomTextUnitView;
import com.test.Views.GPIconUnitView;
import com.test.Views.UserImageUnitView;
import com.test.dialogs.GoParentoAlertDialog;
import com.test.manager.BookmarkHelper;
import com.test.model.Post;
import com.test.model.UserProfile;
import com.test.network.ShortPostTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, EventBus.EventListener {

    /**
     * Static, so it is shared by every holder: the highest adapter position handled by the
     * entry-animation block so far. It starts at -1 so that position 0 qualifies.
     */
    private static int lastAnimatedPosition = -1;

    /**
     * JSON of the item from the latest bind. The approval listeners read "id", "status" and
     * "isApproved" from it when they run, not when they are set.
     */
    private JSONObject itemJson;
    SimpleDraweeView articleImage;
    FrameLayout mainFrame;
    TextView titleText;
    FrameLayout devLayout;
    private FrameLayout videoContainer;
    TextView approveButton;
    TextView viewCountText;
    TextView likeCountText;
    TextView commentCountText;
    CustomTextUnitView expertApprovedText;
    TextView markExpertApprovedText;
    TextView saveButton;
    GPIconUnitView multiImageIcon;
    GPIconUnitView selfServiceIcon;
    UserImageUnitView userImage;
    TextView userNameText;
    LinearLayout mainFrameTwo;
    TextView shareVideoButton;
    TextView shareOnFbButton;
    /**
     * Taken once from the inflated layout so that bind can give the button back its own size after
     * an earlier bind without "butConf" set MATCH_PARENT params on it.
     */
    private ViewGroup.LayoutParams fbButtonParams;
    FrameLayout bottomLayout;
    Post shortModel;
    LinearLayout titleLayout;
    GPIconUnitView videoIconView;
    TextView insightsButton;
    /**
     * The "butConf" object of an item that has one. It is only reassigned when the item carries
     * one, but share_video is hidden for items without it, so onClick only reads it for an item
     * whose button is showing.
     */
    private JSONObject buttonConfig;
    private boolean isClickable = true;
    /**
     * Read once when the class loads, so FragmentNavigator.context must already be set before
     * the first holder is created.
     */
    public static int[] rainbowColors =
            FragmentNavigator.context.getResources().getIntArray(R.array.rainbow);
    /**
     * Set in onInitializationSuccess. It is released when the row detaches or when another
     * holder's video starts.
     */
    private YouTubePlayer youTubePlayer;
    private com.google.android.youtube.player.YouTubePlayerFragment youTubeFragment;
    /**
     * True from a successful player start until resetVisibility clears it. It gates the delayed
     * view stat in onLoaded and stops PLAY_VIDEO_AT_POSITION from restarting a row that is already
     * playing.
     */
    private boolean isPlayerReady;

    /**
     * Looks up every child view once, because RecyclerView reuses this holder for many items and
     * bind only updates content.
     */
    public ShortViewHolder(View v) {
        super(v);

        articleImage = (SimpleDraweeView) v.findViewById(R.id.article_image);
        mainFrame = (FrameLayout) v.findViewById(R.id.main_frame);
        titleText = (TextView) v.findViewById(R.id.title_artuv);
        devLayout = (FrameLayout) v.findViewById(R.id.dev_layout);
        videoContainer = (FrameLayout) v.findViewById(R.id.vuv_video_container);
        approveButton = (TextView) v.findViewById(R.id.mark_approve_article);
        viewCountText = (TextView) v.findViewById(R.id.a_view_count);
        likeCountText = (TextView) v.findViewById(R.id.a_like_count);
        commentCountText = (TextView) v.findViewById(R.id.a_comment_count);
        expertApprovedText = (CustomTextUnitView) v.findViewById(R.id.expert_approved);
        // The typeface is set here rather than in bind because it never varies between items.
        expertApprovedText.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        markExpertApprovedText = (TextView) v.findViewById(R.id.mark_expert_approved);
        saveButton = (TextView) v.findViewById(R.id.save_short);
        multiImageIcon = (GPIconUnitView) v.findViewById(R.id.ahv_icon_videos);
        selfServiceIcon = (GPIconUnitView) v.findViewById(R.id.self_service_icon);
        userImage = (UserImageUnitView) v.findViewById(R.id.art_user_image);
        userNameText = (TextView) v.findViewById(R.id.user_name);
        mainFrameTwo = (LinearLayout) v.findViewById(R.id.main_frame_2);
        shareVideoButton = (TextView) v.findViewById(R.id.share_video);
        shareOnFbButton = (TextView) v.findViewById(R.id.share_on_fb);
        fbButtonParams = shareOnFbButton.getLayoutParams();
        bottomLayout = (FrameLayout) v.findViewById(R.id.bottom_layout);
        titleLayout = (LinearLayout) v.findViewById(R.id.title_layout);
        videoIconView = (GPIconUnitView) v.findViewById(R.id.video_icon);
        insightsButton = (TextView) v.findViewById(R.id.short_insights);

        // EventBus registration follows attachment, so only rows on screen react to VIDEO_STARTED
        // and PLAY_VIDEO_AT_POSITION.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                EventBus.getInstance().register(ShortViewHolder.this, EventCodes.VIDEO_STARTED);
                EventBus.getInstance().register(ShortViewHolder.this, EventCodes.PLAY_VIDEO_AT_POSITION);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                EventBus.getInstance().unregister(ShortViewHolder.this, EventCodes.VIDEO_STARTED);
                EventBus.getInstance().unregister(ShortViewHolder.this, EventCodes.PLAY_VIDEO_AT_POSITION);
                // Releasing on detach stops a row that has scrolled off screen from keeping its
                // player.
                if (youTubePlayer != null) {
                    youTubePlayer.release();
                }
            }
        });

    }

    /**
     * Callers invoke this only for curators. The label depends on "status": optInt returns 0 when
     * the key is missing, so an item without a status also reads "Approve", and any other value
     * gives "Approve Again". The dialog's positive choice approves without notifying anyone. The
     * negative choice builds the same payload with notify true but does not post it; it nests that
     * payload as "default" inside a notification draft and opens the sender screen.
     */
    private void setupApproveButton() {
        approveButton.setVisibility(View.VISIBLE);
        if (itemJson.optInt("status") == 0) {
            approveButton.setText("Approve");
        } else {
            approveButton.setText("Approve Again");
        }
        approveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        GoParentoAlertDialog.show(FragmentNavigator.getContext(),
                                "Short Approval", "Are you sure want to approve this short?", "Silent Approve",
                                "Notify Everyone", true, new ActionCallback() {
                                    @Override
                                    public void onPositive(Object... args) {
                                        // Silent approval is posted at once, with notify false.
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("upstatus", true);
                                            json.put("ty", "shrt");
                                            json.put("id", itemJson.optString("id"));
                                            json.put("notify", false);
                                            ShortPostTask.post("api/v1/updateactivity",
                                                    json, null, true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegative(Object... args) {
                                        // This payload is not sent from here. It travels inside
                                        // the notification under "default".
                                        JSONObject metaData = new JSONObject();
                                        try {
                                            metaData.put("upstatus", true);
                                            metaData.put("ty", "shrt");
                                            metaData.put("id", itemJson.optString("id"));
                                            metaData.put("notify", true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            JSONObject notification = new JSONObject();
                                            notification.put("title", shortModel.getTitle());
                                            notification.put("text", "Short blog by " + shortModel.getUser().getName());
                                            // The big-image field is added only when the post has
                                            // an image URL.
                                            if (shortModel.getImageUrl() != null) {
                                                notification.put("b_image", shortModel.getImageUrl());
                                            }
                                            notification.put("ver_g", 40);
                                            notification.put("redirect_url", shortModel.getShareUrl());
                                            notification.put("ty", "n");
                                            notification.put("notify", true);
                                            notification.put("default", metaData);
                                            FragmentNavigator.replaceFragment(NotificationSenderFragment.newInstance(notification), true, true);
                                        } catch (JSONException exception) {
                                            exception.printStackTrace();
                                        }

                                    }
                                });
                    }
                }
        );

        // Experts get the mark button only while the item is not yet "isApproved". optBoolean
        // returns false for a missing key, so such items show the button.
        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isExpert() && !itemJson.optBoolean("isApproved")) {
            markExpertApprovedText.setVisibility(View.VISIBLE);
            markExpertApprovedText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap posts the expert-approval flag for this item's id.
                            JSONObject aprByExpData = new JSONObject();
                            try {
                                aprByExpData.put("aprByExp", true);
                                aprByExpData.put("ty", "shrt");
                                aprByExpData.put("id", itemJson.optString("id"));
                                ShortPostTask.post("api/v1/updateactivity",
                                        aprByExpData, null, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } else {
            markExpertApprovedText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the row to its card layout. It shows the card parts, hides the video container,
     * reapplies the role-based buttons and the tag, and clears isPlayerReady. It runs from bind,
     * when a video ends or fails, and when another holder's video starts. For curators,
     * setupApproveButton already configures the expert button, and the block below then sets it
     * again under the same condition.
     */
    private void resetVisibility() {

        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isCurator()) {
            setupApproveButton();
        } else {
            approveButton.setVisibility(View.GONE);
        }

        // Applied for every user, not only curators, so experts who are not curators also get the
        // button.
        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isExpert() && !itemJson.optBoolean("isApproved")) {
            markExpertApprovedText.setVisibility(View.VISIBLE);
            markExpertApprovedText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JSONObject aprByExpData = new JSONObject();
                            try {
                                aprByExpData.put("aprByExp", true);
                                aprByExpData.put("ty", "shrt");
                                aprByExpData.put("id", itemJson.optString("id"));
                                ShortPostTask.post("api/v1/updateactivity",
                                        aprByExpData, null, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } else {
            markExpertApprovedText.setVisibility(View.GONE);
        }

        bottomLayout.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        mainFrameTwo.setVisibility(View.VISIBLE);
        userImage.setVisibility(View.VISIBLE);
        userNameText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(shortModel.getTag())) {
            expertApprovedText.setVisibility(View.VISIBLE);
            expertApprovedText.setText(shortModel.getTag());
        } else {
            expertApprovedText.setVisibility(View.GONE);
        }
        // Clearing this lets PLAY_VIDEO_AT_POSITION start the player again. It also stops the
        // delayed view stat in onLoaded from counting a video that was reset within the 3 s wait.
        isPlayerReady = false;
    }

    /**
     * Switches the row to video mode and starts the player. The container found by its tag gets
     * the id adapter position + 12331293, so position 2 gives 12331295, and the fragment is added
     * to that same id so it lands inside this row's container. The player initializes
     * asynchronously, and its listener drives the rest of playback.
     */
    private void playYouTubeVideo(final Post post) {
        isPlayerReady = false;
        View playerContainer = itemView.
                findViewWithTag(FragmentNavigator.getContext().getResources().
                        getString(R.string.youtube_video_tag));
        videoContainer.setVisibility(View.VISIBLE);
        mainFrameTwo.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        expertApprovedText.setVisibility(View.GONE);
        approveButton.setVisibility(View.GONE);
        markExpertApprovedText.setVisibility(View.GONE);
        // Per-position container id so the player fragment attaches to this item only
        if (playerContainer != null) {
            playerContainer.setId(getAdapterPosition() + 12331293);
        }
        // The short code lets the holder that starts the video ignore its own event, while every
        // other attached holder releases its player and resets.
        EventBus.getInstance().post(EventCodes.VIDEO_STARTED, new Object[]{post.getShortCode()});
        // Posted for other listeners on the bus; no holder in this class registers for it.
        EventBus.getInstance().post(EventCodes.VIDEO_PLAYING,
                new Object[]{true});
        // A fragment that was never added is kept and reused. One that is already added is removed
        // synchronously and replaced, because the fragment manager does not accept adding an
        // already added fragment a second time.
        if (youTubeFragment == null) {
            youTubeFragment = com.google.android.youtube.player.YouTubePlayerFragment.newInstance();
        }
        if (youTubeFragment.isAdded()) {
            FragmentNavigator.getFragmentManager().beginTransaction().
                    remove(youTubeFragment).commit();
            // Executing the removal right away makes sure it is done before the add transaction
            // below is queued.
            FragmentNavigator.getFragmentManager().executePendingTransactions();
            youTubeFragment = null;
        }

        if (youTubeFragment == null) {
            youTubeFragment = com.google.android.youtube.player.YouTubePlayerFragment.newInstance();
        }


        FragmentNavigator.getFragmentManager().beginTransaction().add(getAdapterPosition() + 12331293,
                youTubeFragment).commit();
        // On success the player is stored and loads the id extracted from the post's video URL. It
        // gets the state listener, and the row is marked ready. On failure the video opens in the
        // YouTube app, but only when an app can resolve that intent; otherwise nothing happens.
        youTubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player,
                                                boolean restored) {
                youTubePlayer = player;
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                player.loadVideo(AppUtils.extractYoutubeId(post.getVideoUrl()));
                player.seekToMillis(0);
                isPlayerReady = true;
                player.setPlayerStateChangeListener(playerListener);
                player.seekToMillis(0);
                Analytics.trackEvent("YouTubeVideo", "init", "");
                isPlayerReady = true;
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                Analytics.trackEvent("YouTubeVideo", "init_fail", youTubeInitializationResult.name());
                if (YouTubeIntents.canResolvePlayVideoIntent(FragmentNavigator.getContext())) {
                    FragmentNavigator.getContext().startActivity(YouTubeIntents.createPlayVideoIntent(FragmentNavigator.getContext(),
                            AppUtils.extractYoutubeId(post.getShortCode())));
                }
            }
        });
    }

    /**
     * Only onVideoEnded, onLoaded and onError act. The other callbacks are left empty.
     */
    private YouTubePlayer.PlayerStateChangeListener playerListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
            // When playback finishes, the row returns to its card layout.
            Analytics.trackEvent("YouTubeVideo", "complete", "");
            resetVisibility();
        }

        @Override
        public void onLoaded(String s) {
            // A view is counted only if the player is still ready 3000 ms after loading. A reset
            // within that window clears isPlayerReady, so the stat is skipped.
            GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlayerReady) {
                        Analytics.trackEvent("YouTubeVideo", "view_after_3", "");
                        AppUtils.sendShortStat(shortModel.getShortCode(), "view_video", "");
                    }
                }
            }, 3000);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason error) {
            Log.d("Youtube", "Error occurred " + error);
            // An overlay error restores the card at once. Every error is tracked, and in every
            // case the row is reset again 2000 ms later.
            if (error != null && error.equals(YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY)) {
                resetVisibility();
                videoContainer.setVisibility(View.GONE);
                Analytics.trackEvent("YouTubeVideo", "error", "OverLay");
            } else {
                Analytics.trackEvent("YouTubeVideo", "error", error.name());
            }
            GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed reset is skipped for a row that has scrolled away and detached
                    // by then.
                    if (itemView != null && itemView.isAttachedToWindow()) {
                        resetVisibility();
                    }
                }
            }, 2000);
        }
    };

    /**
     * Filters the feed down to items whose "ty" is "avh", keeping their order, and finds the
     * clicked item's index in that filtered list by matching "id". For example, the list [avh A,
     * other, avh B] with B clicked gives shorts [A, B] and filteredPos[0] = 1. If no id matches,
     * filteredPos keeps the value set in bind, which is the unfiltered adapter position.
     */
    private void openHorizontalPager(ArrayList<JSONObject> list, JSONObject shortObj,
                                     int[] filteredPos, String nextPageUrl) {

        ArrayList<JSONObject> shorts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optString("ty").equals("avh")) {
                shorts.add(list.get(i));
                if (list.get(i).optString("id").equals(shortObj.optString("id"))) {
                    filteredPos[0] = shorts.size() - 1;
                }
            }
        }
        // Items with the "fs" flag also log a search-result click.
        if (shortObj.optBoolean("fs")) {
            Analytics.trackEvent("search_result", "short", "clicked");
        }
        FragmentNavigator.replaceFragment(HorizontalPagerFragment.newInstance(shorts, filteredPos[0],
                nextPageUrl), true, true);
        Analytics.trackEvent("shorts", "clicked", "");
    }

    /**
     * A null item returns at once and leaves the previous item's views and listeners in place.
     * Otherwise it sets the model, action buttons, card state, icons, counters, click listeners,
     * image, role-based buttons, save state and author, in that order. It reads stats from "vc",
     * "lc", "cc", the author from "user" and the image from the first "subData" entry.
     */
    public void bind(final JSONObject short_obj, final int pos, final ArrayList<JSONObject> list,
                     final String nextPageUrl, final ResultCallback callback) {
        if (short_obj == null) {
            return;
        }
        isClickable = true;
        itemJson = short_obj;
        shortModel = new Post(short_obj);
        // A one-element array lets the final, captured listeners share an index that
        // openHorizontalPager can write. It is set to pos further down, before any click can reach
        // it.
        final int[] filteredPos = new int[1];
        shareOnFbButton.setOnClickListener(this);
        // The action or phone variants get one background and any other config gets the pink one.
        // A missing "dname" gives optString's default of "", so the button shows no text.
        if (short_obj.has("butConf")) {
            buttonConfig = short_obj.optJSONObject("butConf");
            String buttonText = buttonConfig.optString("dname").toUpperCase();
            if ((buttonConfig.has("action") && buttonConfig.optString("action").equals("share"))
                    || buttonConfig.has("phone")) {
                shareVideoButton.setBackground(
                        FragmentNavigator.getContext().getResources().
                                getDrawable(R.drawable.rounded_whatsapp_bg));
            } else {
                shareVideoButton.setBackground(
                        FragmentNavigator.getContext().getResources().
                                getDrawable(R.drawable.rounded_pink_bg));
            }
            shareVideoButton.setText(buttonText);
            shareVideoButton.setVisibility(View.VISIBLE);
            shareVideoButton.setOnClickListener(this);
            // Back to the layout's own size, which a bind without a custom button replaced.
            shareOnFbButton.setLayoutParams(fbButtonParams);
        } else {
            // Without a custom button, the Facebook button takes the whole row.
            shareVideoButton.setVisibility(View.GONE);
            shareOnFbButton.setText(R.string.share_on_fb);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shareOnFbButton.setLayoutParams(layoutParams);
        }
        // Old content is cleared first, because the holder is recycled. The image is only reloaded
        // when "subData" has an "img", so otherwise the bitmap stays empty.
        titleText.setText("");
        articleImage.setImageBitmap(null);
        JSONArray sub_data = short_obj.optJSONArray("subData");
        titleText.setText(TextFormatter.format(short_obj.optString("t")));
        mainFrame.setVisibility(View.VISIBLE);

        // Reset first, so a recycled holder that was playing a video shows the card layout for the
        // new item.
        resetVisibility();

        // The multi-image icon takes precedence. The video icon shows only for single-image items
        // that have a video.
        if (shortModel.hasMultipleImages()) {
            multiImageIcon.setVisibility(View.VISIBLE);
            videoIconView.setVisibility(View.GONE);
            multiImageIcon.setText(itemView.getResources().
                    getString(R.string.icon_multiple_image));
        } else if (!shortModel.hasVideo()) {
            videoIconView.setVisibility(View.GONE);
            multiImageIcon.setVisibility(View.GONE);
        } else {
            multiImageIcon.setVisibility(View.GONE);
            videoIconView.setVisibility(View.VISIBLE);
            multiImageIcon.setText(itemView.getResources().
                    getString(R.string.icon_video_new));
        }

        if (!TextUtils.isEmpty(shortModel.getTag())) {
            expertApprovedText.setVisibility(View.VISIBLE);
            expertApprovedText.setText(shortModel.getTag());
        } else {
            expertApprovedText.setVisibility(View.GONE);
        }
        // needDelimiter records whether an earlier stat is already showing, so a bullet is placed
        // only between stats. For example, vc 0, category "Health", score 5 and cc 2 give "Health
        // • 5 claps" then "• 2 comments". The words come from string resources.
        boolean needDelimiter = false;
        long vc, lc, cc, clc;
        vc = short_obj.optLong("vc");
        lc = short_obj.optLong("lc");
        cc = short_obj.optLong("cc");
        clc = short_obj.optLong("clapc");

        // The author is built from the item's "user" object and used for insights, the avatar, the
        // name and the self-service options.
        UserProfile user = new UserProfile(short_obj.optJSONObject("user"));
        // Insights show to the post's own author, matched by user id, or to any curator.
        if (UserSession.getCurrentUser() != null && (user.getUserId().equals(
                UserSession.getUserId()) || UserSession.getCurrentUser().isCurator())) {
            insightsButton.setVisibility(View.VISIBLE);
            insightsButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle data = new Bundle();
                            data.putString("data", short_obj.toString());
                            FragmentNavigator.showShortInsights(data);
                        }
                    }
            );

        } else {
            insightsButton.setVisibility(View.GONE);
        }

        if (vc > 0) {
            viewCountText.setVisibility(View.VISIBLE);
            viewCountText.setText(
                    GeneralUtils.formatCount(vc) + " " + FragmentNavigator.getContext().
                            getString(R.string.read));
            needDelimiter = true;
        } else {
            viewCountText.setVisibility(View.GONE);
        }

        // A category hides the like count. "lc" is shown only when the category is empty.
        if (!TextUtils.isEmpty(shortModel.getCategory())) {
            likeCountText.setVisibility(View.VISIBLE);
            StringBuilder builder;
            if (needDelimiter) {
                builder = new StringBuilder("\u2022 ");
            } else {
                builder = new StringBuilder("");
            }
            builder.append(shortModel.getCategory());
            if (shortModel.getScore() > 0) {
                StringBuilder scoreBuilder = new StringBuilder();
                scoreBuilder.append(shortModel.getScore());
                scoreBuilder
                        .append(" ")
                        .append(itemView.getContext()
                                .getString(R.string.claps));
                // The builder already holds the non-empty category here, so the score is always
                // joined to it with a bullet.
                if (builder.length() > 0) {
                    scoreBuilder.insert(0, " \u2022 ");
                }
                builder.append(scoreBuilder.toString());
            }
            likeCountText.setText(builder.toString());
            needDelimiter = true;
        } else if (lc > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.
                    setText((needDelimiter ? "\u2022 " : "") +
                            lc + "  " + FragmentNavigator.getContext().
                            getString(R.string.loved));
            needDelimiter = true;
        } else {
            likeCountText.setVisibility(View.GONE);
        }

        // The singular resource is used only when cc is exactly 1.
        if (cc > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            StringBuilder builder;
            if (needDelimiter) {
                builder = new StringBuilder("\u2022 ");
            } else {
                builder = new StringBuilder("");
            }
            builder.append(cc).append(" ")
                    .append(cc > 1 ? FragmentNavigator.getContext().
                            getString(R.string.comments) : FragmentNavigator.getContext().getString(R.string.comment));
            commentCountText.setText(builder);
        } else {
            commentCountText.setVisibility(View.GONE);
        }
        // Taps on the bottom bar and on the title open the same pager as a tap on the image of a
        // non-video item.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHorizontalPager(list, short_obj, filteredPos, nextPageUrl);
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHorizontalPager(list, short_obj, filteredPos, nextPageUrl);
            }
        });

        int color = new Random().nextInt(10)
                % rainbowColors.length;
        // Only the first "subData" entry is used. The decode is resized to 720 by 170 dp converted
        // to pixels, and passing the old controller lets Fresco reuse it for the recycled view.
        if (sub_data != null && sub_data.length() > 0) {
            JSONObject subData = sub_data.optJSONObject(0);
            if (!TextUtils.isEmpty(subData.optString("img"))) {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(subData.optString("img")))
                        .setProgressiveRenderingEnabled(true)
                        .setResizeOptions(new ResizeOptions(720,
                                AppUtils.dpToPxFromApp(170))).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().
                        setImageRequest(imageRequest).
                        setOldController(articleImage.getController())
                        .setAutoPlayAnimations(true).build();
                articleImage.setController(controller);
            }
        }
        filteredPos[0] = pos;
        // Video items play inline in the row; all other items open the pager.
        articleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shortModel.hasVideo()) {
                    videoContainer.setVisibility(View.VISIBLE);
                    playYouTubeVideo(shortModel);
                } else {
                    openHorizontalPager(list, short_obj, filteredPos, nextPageUrl);
                }
            }
        });

        // lastAnimatedPosition only moves forward, so scrolling back to a lower position skips
        // this block.
        if (pos > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(FragmentNavigator.getContext(),
                    R.anim.enter_from_right);
            animation.setDuration(300);
            lastAnimatedPosition = pos;
        }

        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isCurator()) {
            setupApproveButton();
        } else {
            approveButton.setVisibility(View.GONE);
        }

        // The icon is set now, and set again in the toggle callback whatever the result state.
        updateSaveIcon(shortModel);

        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        BookmarkHelper.toggleBookmark(shortModel, null, new ResultCallback() {
                            @Override
                            public void onResult(AppUtils.LoadState state, Object additionalInfo) {
                                updateSaveIcon(shortModel);
                            }
                        });
                    }
                }
        );

        // Returning false leaves the long press unconsumed.
        approveButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        isClickable = false;
                        return false;
                    }
                }
        );

        // A long press anywhere on the row copies the item's "url" and shows a reminder toast.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GeneralUtils.copyToClipboard(short_obj.optString("url"));
                AppUtils.showShortToast("Copied link to clipboard, do not forget to paste.");
                return false;
            }
        });
        userImage.bind(user);
        userNameText.setText(user.getName());

        // The options icon shows for the post's author, for experts and for curators. The click
        // listener below is set in every case.
        if (UserSession.getCurrentUser() != null && (UserSession.getUserId().equals(user.getUserId())
                || UserSession.getCurrentUser().isExpert() || UserSession.getCurrentUser().isCurator())) {
            selfServiceIcon.setVisibility(View.VISIBLE);
        } else {
            selfServiceIcon.setVisibility(View.GONE);
        }

        selfServiceIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a SUCCESS result carrying the Integer 1 is relayed to the adapter's
                        // callback, with this post's short code. Any other result is ignored.
                        ResultCallback optionsCallback = new ResultCallback() {
                            @Override
                            public void onResult(AppUtils.LoadState state, Object result) {
                                if (state.equals(AppUtils.LoadState.SUCCESS) && result instanceof Integer && (Integer) result == 1) {
                                    if (callback != null) {
                                        callback.onResult(AppUtils.LoadState.SUCCESS, shortModel.getShortCode());
                                    }
                                }
                            }
                        };

                        JSONObject data = new JSONObject();

                        try {
                            data.put("id", short_obj.optString("id"));
                            data.put("text", short_obj.optString("t"));
                            data.put("data", short_obj);
                            data.put("db", user.getUserId());
                            ActionDialogs.ContentOptionsDialog.show(3, data, optionsCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    /**
     * A null post leaves the icon unchanged. Otherwise the filled icon shows when
     * UserSession.isRemoteFeatureEnabled returns true for the short code and the saved flag.
     */
    private void updateSaveIcon(Post post) {
        if (post == null) {
            return;
        }

        saveButton.setText(UserSession.isRemoteFeatureEnabled(post.getShortCode(), post.isSaved()) ?
                itemView.getResources().getString(R.string.icon_bookmark_filled) :
                itemView.getResources().
                        getString(R.string.icon_bookmark));
    }

    /**
     * VIDEO_STARTED carrying this holder's own short code is ignored. Any other start releases
     * this row's player and resets it, so only one inline video plays at a time.
     * PLAY_VIDEO_AT_POSITION starts a video only in the holder whose adapter position equals
     * data[0], and only when that row is not already playing and its post has a video. For
     * example, an event with 5 starts only the row at position 5. The method always returns false.
     */
    @Override
    public boolean onEvent(int eventCode, Object... data) {
        if (eventCode == EventCodes.VIDEO_STARTED) {
            if (data != null && data.length > 0) {
                String shortCode = (String) data[0];
                if (shortModel != null && shortModel.getShortCode().equals(shortCode)) {
                    return false;
                }
            }
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
            if (videoContainer != null) {
                resetVisibility();
            }
        } else if (eventCode == EventCodes.PLAY_VIDEO_AT_POSITION) {
            if (!(data == null || data.length <= 0 ||
                    (int) data[0] != getAdapterPosition() || isPlayerReady || shortModel == null) &&
                    shortModel.hasVideo()) {
                playYouTubeVideo(shortModel);
            }
        }
        return false;
    }

    /**
     * Handles the two buttons that bind wires to this holder. share_video follows the item's
     * button config: a "share" action shares promo text with the share URL, plus a user-id line
     * for a logged-in user. A "phone" entry opens a WhatsApp chat, and any other config opens
     * "buttonUrl" in the browser. share_on_fb shares the title and share URL, then records the
     * share stat.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_video) {
            String url = buttonConfig.optString("buttonUrl");
            String action = buttonConfig.optString("action");
            if (action != null && action.equals("share")) {
                StringBuilder buffer = new StringBuilder(String.format(GeneralUtils.
                        getString(shortModel.hasVideo() ? R.string.video_share_text : R.string.short_share_text)));
                buffer.append(" ").append(shortModel.getShareUrl()).append(" ");
                if (UserSession.getCurrentUser() != null) {
                    buffer.append(String.format(GeneralUtils.
                                    getString(R.string.share_text),
                            UserSession.getCurrentUser() == null ? "" :
                                    UserSession.getCurrentUser().getUserId()));
                }
                AppUtils.shareAppText(buffer.toString());
                AppUtils.sendShareStats(shortModel.getShortCode(), "shrt", "whatsapp");
            } else if (buttonConfig.has("phone")) {
                String phoneNumber = buttonConfig.optString("phone");
                Analytics.trackEvent("button", "click", "whatsapp");
                AppUtils.sendShortStat(shortModel.getShortCode(), "click",
                        "whatsapp");
                try {
                    String text = FragmentNavigator.getContext().getResources()
                            .getString(R.string.whatsapp_message);
                    text = text + shortModel.getShortCode();
                    // URLEncoder uses form encoding, so "Hi there" becomes "Hi+there" before it is
                    // placed in the text parameter.
                    text = URLEncoder.encode(text, "UTF-8");
                    StringBuilder builder = new StringBuilder();
                    builder.append("https://api.whatsapp.com/send?");
                    builder.append("phone=91" + phoneNumber);
                    builder.append("&text=" + text);
                    Intent shareIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(builder.toString())
                    );
                    // Setting the package means only that app may handle the link. If
                    // startActivity throws because it is absent, the catch below shows the
                    // not-installed toast.
                    shareIntent.setPackage("com.whatsapp");
                    FragmentNavigator.getContext().startActivity(shareIntent);
                } catch (Exception ex) {
                    AppUtils.showShortToast(FragmentNavigator.getContext().getResources()
                            .getString(R.string.whatsapp_not_installed));
                }
            } else {
                AppUtils.openUrlInBrowser(url);
                Analytics.trackEvent("button", "click", "chrome");
                AppUtils.sendShortStat(shortModel.getShortCode(), "click",
                        "chrome");
            }
        } else if (v.getId() == R.id.share_on_fb) {
            Analytics.trackShare("article_vh", "fb");
            AppUtils.shareLinkToFacebook(shortModel.getTitle(),
                    shortModel.getShareUrl());

            AppUtils.sendShareStats(shortModel.getShortCode(), "shrt", "fb");
        }
    }
}
