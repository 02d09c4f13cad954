/*
 * Binds a feed row for a YouTube video: title, relative post time, a linked verb line, poster name
 * and avatar, counts, and a thumbnail. The thumbnail is either loaded from the item's image URL or
 * fetched with the video details in the background. Curators get mark-spam and notification
 * actions; the poster, experts and curators get an edit action. Favourites are toggled in the
 * shared LaunchActivity.favoriteVideoIds set. The row listens on the EventBus only while attached
 * to a window, and a static player shared by all rows is released on detach or on a stop event.
 */
package com.test.viewholders;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.bumptech.glide.Glide;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.NotificationSenderFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.Analytics;
import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.text.TextFormatter;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;
import com.test.Utils.LinkSpanUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Utils.YoutubeVideoTask;
import com.test.Utils.events.EventBus;
import com.test.Views.GPIconUnitView;
import com.test.Views.UserImageUnitView;
import com.test.Views.ViewHolderContainer;
import com.test.feed.FeedAdapter;
import com.test.model.UserProfile;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoViewHolder extends RecyclerView.ViewHolder implements EventBus.EventListener {
    private ImageView thumbnail;
    private FrameLayout videoContainer;
    private GPIconUnitView playButton, favButton, editButton;
    private TextView titleView;
    private boolean isBound = false;
    /**
     * Video id of the current bind. updateFavoriteState and the thumbnail callback compare against
     * it, so it must be set before either runs.
     */
    private String videoId;

    private UserImageUnitView userImage;
    private TextView commentUserName;
    /**
     * Static, so one reference is shared by every instance of this holder, and a release from any
     * row affects all of them.
     */
    private static com.google.android.youtube.player.YouTubePlayer youtubePlayer;
    public ViewHolderContainer container;
    private TextView verbText;
    private TextView verbView;
    TextView socialView;
    private TextView markSpamView;
    private TextView notifyButton;
    private FeedAdapter dataSource;
    private RelativeLayout verbLayout;
    /**
     * Link span colour, resolved once per holder from the black colour resource.
     */
    private int linkColor;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public YoutubeVideoViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.vuv_image);
        videoContainer = (FrameLayout) itemView.findViewById(R.id.vuv_video_container);
        playButton = (GPIconUnitView) itemView.findViewById(R.id.vuv_playButton);
        editButton = (GPIconUnitView) itemView.findViewById(R.id.edit_icon);
        titleView = (TextView) itemView.findViewById(R.id.vuv_title);
        favButton = (GPIconUnitView) itemView.findViewById(R.id.vuv_fav_button);
        verbLayout = (RelativeLayout) itemView.findViewById(R.id.video_verb);
        verbText = (TextView) itemView.findViewById(R.id.verb_text);
        userImage = (UserImageUnitView) itemView.findViewById(R.id.vuv_user_image);
        commentUserName = (TextView) itemView.findViewById(R.id.comment_user_name);
        notifyButton = (TextView) itemView.findViewById(R.id.send_notification);
        container = (ViewHolderContainer) itemView.findViewById(R.id.dummy_container);
        socialView = (TextView) itemView.findViewById(R.id.social_view);
        markSpamView = (TextView) itemView.findViewById(R.id.mark_spam);
        verbView = (TextView) itemView.findViewById(R.id.verb);
        linkColor = ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(), R.color.black, null);
        // Registration follows window attachment, so events reach the row only while it is on
        // screen. Each attach registers the same three codes that detach removes.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getInstance().register(YoutubeVideoViewHolder.this, EventCodes.FEED_EVENT);
                EventBus.getInstance().register(YoutubeVideoViewHolder.this, EventCodes.STOP_VIDEO);
                EventBus.getInstance().register(YoutubeVideoViewHolder.this, EventCodes.VIDEO_DATA);

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching any single row releases the shared player.
                if (youtubePlayer != null) {
                    youtubePlayer.release();
                }
                EventBus.getInstance().unregister(YoutubeVideoViewHolder.this, EventCodes.STOP_VIDEO);
                EventBus.getInstance().unregister(YoutubeVideoViewHolder.this, EventCodes.VIDEO_DATA);
                EventBus.getInstance().unregister(YoutubeVideoViewHolder.this, EventCodes.FEED_EVENT);
            }
        });

    }

    /**
     * Only errors are acted on, by logging the reason; the other callbacks are empty.
     */
    private com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener playerListener = new com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener() {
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
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onError(com.google.android.youtube.player.YouTubePlayer.ErrorReason reason) {
            Log.d("Youtube", "Error occurred " + reason);
        }
    };

    /**
     * Joins the non-zero counts with " • " and hides the stats view when all three are zero.
     * Example: viewCount 0, favCount 3, commentCount 2 gives "3 " plus the favourite label, then "
     * • 2 " plus the comment label. There is no leading separator because the views part is empty.
     */
    private void updateStats(int viewCount, int favCount, int commentCount) {
        String viewCountStr = "", favCountStr = "", commentCountStr = "";

        if (viewCount > 0) {
            viewCountStr += viewCount + " " + itemView.getContext().getString(R.string.views);
        }
        if (favCount > 0) {
            favCountStr += favCount + " " + itemView.getContext().getString(R.string.favorite);
        }
        if (commentCount > 0) {
            commentCountStr += commentCount + " " + itemView.getContext().getString(R.string.comment);
        }
        StringBuilder stats = new StringBuilder();
        stats.append(viewCountStr);
        if (!favCountStr.isEmpty()) {
            if (stats.length() > 0) {
                stats.append(" • " + favCountStr);
            } else {
                stats.append(favCountStr);
            }
        }
        if (!commentCountStr.isEmpty()) {
            if (stats.length() > 0) {
                stats.append(" • " + commentCountStr);
            } else {
                stats.append(commentCountStr);
            }
        }
        if (stats.length() > 0) {
            socialView.setVisibility(View.VISIBLE);
            stats.trimToSize();
            socialView.setText(stats.toString());
        } else {
            socialView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the verb line either from 'rfm' segments, each with text 't' and an optional link
     * 'u', or from a plain 'verb' string. The line is hidden when neither exists.
     */
    private void bindLinks(final JSONObject json) {
        JSONArray rfmArray = json.optJSONArray("rfm");
        if (rfmArray != null) {
            verbLayout.setVisibility(View.VISIBLE);
            // Cleared first because segments are appended and the view may still hold text from an
            // earlier bind.
            verbText.setText("");
            String text = "";
            int position = -1;
            for (int i = 0; i < rfmArray.length(); i++) {
                String addText = rfmArray.optJSONObject(i).optString("t");
                text = text + addText;
                // start and position track the inclusive character range of the segment just
                // appended. 'Ana' (3 chars) gives start 0, position 2 and a span over [0, 3); then
                // ' liked' (6 chars) gives start 3, position 8 and a span over [3, 9). An empty
                // segment gives an empty range, and the next start stays the same.
                int start = position + 1;
                verbText.append(addText);
                position = start + addText.length() - 1;
                final String url = rfmArray.optJSONObject(i).optString("u", null);
                // url is a captured final per segment, so each span routes to its own link.
                ResultCallback clickCallback = new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState loadState, Object object) {
                        DeepLinkRouter.routeDeepLink(url, null);
                    }
                };
                // Segments without 'u' stay plain text.
                if (url != null) {
                    LinkSpanUtils.addLinkSpan(verbText, url, start, position + 1, clickCallback, linkColor);
                }
            }
        } else {
            if (json.has("verb")) {
                verbLayout.setVisibility(View.VISIBLE);
                verbText.setText(json.optString("verb"));
            } else {
                verbLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the videoId field rather than the json argument, so bind assigns videoId before
     * calling this.
     */
    private void updateFavoriteState(JSONObject json) {
        favButton.setText(LaunchActivity.favoriteVideoIds.contains(videoId) ? R.string.icon_loved : R.string.icon_love);
    }

    /**
     * Rebinds the row for a new item on a recycled holder. resultCallback is used only by the edit
     * dialog, which passes it the item 'id' after a successful option.
     */
    public void bind(final JSONObject json, final ResultCallback resultCallback, FeedAdapter feedAdapter) {
        container.setViewHolder(this);
        isBound = false;
        dataSource = feedAdapter;

        if (videoId != null
                && videoId.equals(json.optString("videoid"))
                ) {
        }
        // optString gives an empty string when 'videoid' is missing, and an empty key later
        // suppresses the thumbnail click listener.
        final String videoKey = json.optString("videoid");

        bindLinks(json);

        // A custom caption may wrap to four lines. Without one, the title is a single line taken
        // from the fetched video details in thumbnailCallback.
        if (json.has("cust")) {
            titleView.setText(json.optString("cust"));
            titleView.setMaxLines(4);
        } else {
            titleView.setMaxLines(1);
        }
        // 'ct' is a time in milliseconds, as DateUtils expects; a missing or zero value hides the
        // label. Otherwise it is shown relative to now at second granularity, as a string such as
        // "5 minutes ago".
        if (json.optLong("ct") != 0) {
            verbView.setVisibility(View.VISIBLE);
            verbView.setText(DateUtils.getRelativeTimeSpanString(new Date(json.optLong("ct")).getTime(), Calendar.getInstance()
                    .getTimeInMillis(), DateUtils.SECOND_IN_MILLIS));

        } else {
            verbView.setVisibility(View.GONE);
        }
        // Curator-only actions. For anyone else both views are hidden, and this branch's listeners
        // are not set.
        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isCurator()) {
            markSpamView.setVisibility(View.VISIBLE);
            notifyButton.setVisibility(View.VISIBLE);
            markSpamView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request runs in doInBackground; the reply is parsed in onPostExecute on
                    // the main thread, where the toast is shown.
                    new AsyncTask() {
                        String response;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            JSONObject request = new JSONObject();
                            try {
                                // Request body: spam flag, activity type 'yv' and the item's
                                // 'eid'.
                                request.put("spam", true);
                                request.put("ty", "yv");
                                request.put("id", json.optString("eid"));
                                response = ApiClient.postJson("api/v1/updateactivity", request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // A null response, which includes a JSONException while building the
                            // request, ends in the failure toast, as does an unparsable reply.
                            // Only 'msc' equal to the literal compared below counts as success.
                            if (response != null) {
                                try {
                                    JSONObject reply = new JSONObject(response);
                                    String msc = reply.optString("msc", "");
                                    String toastMsg = "";
                                    if ("700".equals(msc)) {
                                        toastMsg = "Marked spam";
                                    } else {
                                        toastMsg = "Unable to mark spam";
                                    }
                                    AppUtils.showLongToast(toastMsg);
                                } catch (JSONException e) {
                                    AppUtils.showLongToast("Unable to mark spam");
                                    e.printStackTrace();
                                }
                            } else {
                                AppUtils.showLongToast("Unable to mark spam");
                            }
                        }
                    }.execute(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
            });
            notifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a prefilled notification from the item's caption, optional image and
                    // url, and opens the sender screen with it. No request is sent from here.
                    JSONObject notification = new JSONObject();
                    try {
                        notification.put("title", json.optString("cust"));
                        notification.put("text", "");
                        if (json.has("image")) {
                            notification.put("b_image", json.optString("image"));
                        }
                        notification.put("redirect_url", json.optString("url"));
                        notification.put("ty", "n");
                        FragmentNavigator.replaceFragment(NotificationSenderFragment.newInstance(notification), true, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            markSpamView.setVisibility(View.GONE);
            notifyButton.setVisibility(View.GONE);
        }
        final int viewCount = json.optInt("vc");
        final int favCount = json.optInt("fc");
        // user is null when "user" is missing, as in the favourites' entries.
        final UserProfile user = UserProfile.fromJson(json.optJSONObject("user"));
        if (user != null) {
            commentUserName.setText(TextFormatter.formatName(user.getName()));
            userImage.bind(user);
            commentUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.replaceFragment(ProfileFragment.newInstance(user.getUserId()), true, true);
                }
            });

        }
        final int commentCount = json.optInt("cc");
        // Counts are shown only when the item has a user and the session user is that poster or a
        // curator.
        if (UserSession.getCurrentUser() != null && user != null
                && (UserSession.getCurrentUser().getUserId().equals(user.getUserId())
                || UserSession.getCurrentUser().isCurator())) {
            updateStats(viewCount, favCount, commentCount);
        } else {
            socialView.setVisibility(View.GONE);
        }

        // Set before updateFavoriteState, which reads this field.
        videoId = videoKey;
        updateFavoriteState(json);
        // Toggles videoKey in the shared favourites set, refreshes the icon and shows a toast.
        // Only adding also posts a favourite-count increment with the item's 'id'. Both paths then
        // call AppUtils.saveFavoriteRhymes, and videoKey is this bind's captured value, not the
        // field.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LaunchActivity.favoriteVideoIds.contains(videoKey)) {
                    Analytics.trackFavorite(false, videoKey);
                    LaunchActivity.favoriteVideoIds.remove(videoKey);
                    updateFavoriteState(json);
                    AppUtils.showLongToast(itemView.getContext().getString(R.string.favourite_removed));
                } else {
                    Analytics.trackFavorite(true, videoKey);
                    LaunchActivity.favoriteVideoIds.add(videoKey);
                    updateFavoriteState(json);
                    AppUtils.showLongToast(FragmentNavigator.getContext().getString(R.string.added_favourite));
                    new AsyncTask() {
                        String response;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            JSONObject request = new JSONObject();
                            try {
                                request.put("ty", "yv");
                                request.put("id", json.optString("id"));
                                request.put("incfc", true);
                                response = ApiClient.postJson("api/v1/updateactivity", request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

                }
                AppUtils.saveFavoriteRhymes();
            }
        });
        // Cleared so a recycled row does not show the previous video's thumbnail while the new one
        // loads.
        thumbnail.setImageBitmap(null);
        ResultCallback thumbnailCallback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState loadState, Object object) {
                // Ignored when there is no result or when LaunchActivity is not active.
                if (object != null) {
                    if (!LaunchActivity.isActive)
                        return;
                    // Dropped as well when the row has been bound to another video meanwhile.
                    if (!videoKey.equals(videoId))
                        return;
                    YoutubeVideoTask.VideoResult result = (YoutubeVideoTask.VideoResult) object;
                    if (!json.has("cust")) {
                        titleView.setText(result.title);
                    }
                    if (result != null && result.height != 0) {
                        // The height is capped at 180 before conversion to pixels: a reported 360
                        // becomes 180 and is passed to dpToPxFromApp. A height of 0 leaves the
                        // layout unchanged.
                        result.height = Math.min(result.height, 180);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPxFromApp(result.height));
                        thumbnail.setLayoutParams(params);
                        thumbnail.requestLayout();
                    }

                    // Glide.with throws for a destroyed activity, so a finishing or destroyed
                    // activity stops the load. isDestroyed exists only from API 17, hence the
                    // version check, and a null context skips the load too.
                    Activity activity = (Activity) FragmentNavigator.getContext();
                    if (activity != null) {
                        if (activity.isFinishing()) {
                            return;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (activity.isDestroyed()) {
//                                    activity has been destroyed
                                    return;
                                }
                            }

                            Glide.with(FragmentNavigator.getContext()).load(result.thumbnailUrl)
                                    .into(thumbnail);
                        }
                    }
                }
            }
        };
        // An item image is loaded directly and no video details are fetched. thumbnailCallback and
        // its title update therefore run only for items without 'image'.
        if (json.has("image")) {
            ImageLoader.loadImageFromUrl(json.optString("image"), this.thumbnail);
        } else {
            new YoutubeVideoTask(videoKey, thumbnailCallback, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Editing is offered to the poster (matched by session user id), to experts and to curators.
        if (UserSession.getCurrentUser() != null && (user != null && UserSession.getUserId().equals(user.getUserId()) || UserSession.getCurrentUser().isExpert() || UserSession.getCurrentUser().isCurator())) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        // Set even when the button is hidden. The dialog callback forwards the item 'id' to
        // resultCallback only for a SUCCESS state carrying the Integer 1.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultCallback optionsCallback = new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState loadState, Object object) {
                        if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                            if (object instanceof Integer && (int) object == 1) {
                                if (resultCallback != null) {
                                    resultCallback.onResult(AppUtils.LoadState.SUCCESS, json.optString("id"));
                                }
                            }
                        }
                    }
                };
                JSONObject options = new JSONObject();
                try {
                    options.put("id", json.optString("id"));
                    options.put("text", json.optString("cust"));
                    options.put("data", json);
                    // JSONObject.put with a null value removes the key, so 'db' is absent when the
                    // item has no user.
                    options.put("db", user == null ? null : user.getUserId());
                    ActionDialogs.ContentOptionsDialog.show(2, options, optionsCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only a non-empty video key gets a thumbnail click. It logs a search event when 'fs' is
        // set, then opens the player with the key, the 'allow_download' flag and the item 'id'.
        if (!TextUtils.isEmpty(videoKey)) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (json.optBoolean("fs")) {
                        Analytics.trackSignup("search_result","you_video","clicked");
                    }
                    GeneralUtils.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                    FragmentNavigator.openYoutube(videoKey, json.optBoolean("allow_download"), json.optString("id"));
                }
            });
        }
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * STOP_VIDEO releases the shared player, and the other codes take no action. Returns false for
     * every code.
     */
    @Override
    public boolean onEvent(int eventCode, Object... args) {
        if (eventCode == EventCodes.STOP_VIDEO) {
            if (youtubePlayer != null) {
                youtubePlayer.release();
            }
        } else if (eventCode == EventCodes.VIDEO_DATA) {
            if (args != null) {
                if (args.length > 5) {
                }
            }

        }
        return false;
    }
}
