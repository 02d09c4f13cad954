/*
 * Binds a rhyme row that can be saved for offline play. bind builds a PromoItem from the JSON,
 * keeps its id, file paths and URLs in fields, and works out the lock state, which is cleared once
 * Facebook friends have been invited. It then shows either the play button, when both files are on
 * disk, or the download panel, with a spinner while the video URL is marked as downloading. A
 * click on the panel, or on the thumbnail after a confirm dialog, goes to handleDownloadClick.
 * That method applies the login and lock rules and then calls startDownload. startDownload fetches
 * the missing file, and its callback updates the row only while the row still shows the same rhyme
 * id.
 */
package com.test.viewholders;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Activities.BaseActivity;
import com.test.Activities.LaunchActivity;
import com.test.Utils.ActionCallback;
import com.test.Utils.AppConfig;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.FileDownloader;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ImageLoader;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Utils.share.FacebookInviter;
import com.test.Views.GPIconUnitView;
import com.test.dialogs.GoParentoAlertDialog;
import com.test.model.PromoItem;

import org.json.JSONObject;

public class RhymeViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout songNotAddedLayout;
    private GPIconUnitView playButton;
    private TextView downloadText,favoriteText;
    private ProgressBar progressBar;
    private SimpleDraweeView thumbnailView;
    private GPIconUnitView downloadIcon;

    /**
     * These fields are overwritten on every bind. rhymeId lets a running download's callback tell
     * whether the row has since been rebound to another rhyme.
     */
    private String videoFileName;
    private String thumbFileName, videoUrl, thumbUrl,rhymeId;


    public RhymeViewHolder(View itemView) {
        super(itemView);
        songNotAddedLayout = (LinearLayout) itemView.findViewById(R.id.layout_when_song_not_added);
        playButton = (GPIconUnitView) itemView.findViewById(R.id.vuv_playButton);
        thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.nor_thumb);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        downloadIcon = (GPIconUnitView) itemView.findViewById(R.id.download_icon);
        downloadText = (TextView)itemView.findViewById(R.id.download_text);
        favoriteText = (TextView)itemView.findViewById(R.id.favorite_text);

        // The spinner is set to indeterminate and tinted pink once. Later code uses progressBar
        // without this null check.
        if(progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(),R.color.goparento_pink_back,null), PorterDuff.Mode.SRC_IN);
        }
    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bind(final JSONObject json) {

        if (json == null) return;

        final PromoItem item = new PromoItem(json);
        rhymeId = item.id;
        // PromoItem keeps the video under localImagePath and the picture under localVideoPath.
        videoFileName = item.localImagePath;
        thumbFileName = item.localVideoPath;
        thumbUrl = item.imageUrl;
        videoUrl = item.videoUrl;
        boolean lockedRhyme = item.isLocked();
        boolean isLockEnabled = item.isLockEnabled();

        // Once friends were invited, every rhyme is treated as unlocked and unlock-free, which
        // also skips the lock checks in handleDownloadClick.
        if(AppPrefs.isFbFriendsInvited()){
            lockedRhyme = false;
            isLockEnabled = false;
        }


        // The lock glyph needs both flags. A rhyme that is locked but has its lock disabled shows
        // the normal download glyph.
        if(lockedRhyme && isLockEnabled) {
            downloadIcon.setText(this.itemView.getContext().getString(R.string.icon_lock));
        }else {
            downloadIcon.setText(this.itemView.getContext().getString(R.string.icon_download));
        }

        // Play mode requires both the video and the thumbnail. With only the video saved, the
        // download panel stays, and startDownload then fetches just the thumbnail.
        if (FileDownloader.fileExists(videoFileName) && FileDownloader.fileExists(thumbFileName)) {

            songNotAddedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            favoriteText.setVisibility(View.GONE);

        }else{
            favoriteText.setVisibility(View.VISIBLE);
            songNotAddedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            favoriteText.setText(item.title);
            // As the layout has them, whatever a download on an earlier rhyme of this row left.
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setTextColor(itemView.getResources().getColor(R.color.text_primary));
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText(R.string.label_download_text);
            downloadText.setTextColor(itemView.getResources().getColor(R.color.button_text));
        }

        // A video URL that markDownloading registered, possibly by this row before it was
        // recycled, shows the spinner in place of the download label.
        if(FileDownloader.isDownloading(videoUrl)){
            progressBar.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.GONE);
        }

        // A saved thumbnail is loaded from its file; otherwise the image comes from its URL with a
        // random background.
        if (FileDownloader.fileExists(thumbFileName)) {

            ImageLoader.setFileImage(thumbnailView, thumbFileName);
        } else {
            ImageLoader.loadImageWithRandomBackground(thumbnailView, thumbUrl, false);
        }

        // The listeners need final copies of the possibly cleared lock flags.
        final boolean isLocked = lockedRhyme;
        final boolean  isLockEnabled1 = isLockEnabled;

        songNotAddedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDownloadClick(json,item,isLocked,isLockEnabled1);
            }
        });

        thumbnailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel's visibility decides the action: while it shows, a confirm dialog
                // offers the download. Otherwise the video plays only if the thumbnail name is
                // non-empty and the video file exists.
                if (songNotAddedLayout.getVisibility() == View.VISIBLE) {
                    GoParentoAlertDialog.show(FragmentNavigator.getContext(),
                            "Download", "Download this rhyme?", "Download",
                            "Cancel", true,
                            new ActionCallback() {
                                @Override
                                public void onPositive(Object... objs) {
                                   handleDownloadClick(json,item,isLocked,isLockEnabled1);
                                }

                                @Override
                                public void onNegative(Object... objs) {
                                    // NO BUTTON CLICK
                                }
                            });

                } else if (!TextUtils.isEmpty(thumbFileName) &&
                        FileDownloader.fileExists(videoFileName) ){
                    FragmentNavigator.showVideo(item);

                }

            }
        });
    }

    private void startDownload(final JSONObject json,final PromoItem item){


        // Removing the panel's listener stops a second download of the same rhyme from starting
        // while one runs. A failure installs a retry listener.
        songNotAddedLayout.setOnClickListener(null);
        downloadIcon.setVisibility(View.GONE);
        downloadText.setVisibility(View.GONE);
        Analytics.trackCategory("ext_offline_download_click");
        progressBar.setVisibility(View.VISIBLE);


        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onResult(AppUtils.LoadState state, Object data) {

                // Skip UI updates once the activity is gone
                if(LaunchActivity.isRunning != true){
                    return;
                }

                // The row may show another rhyme by now (rebound while downloading); its views
                // and listener are then left as that rhyme's bind set them.
                boolean rowShowsItem = item.id.equals(rhymeId);
                if (rowShowsItem) {
                    progressBar.setVisibility(View.GONE);
                }
                // Only FAIL counts as failure, and every other state is handled as a success.
                if (AppUtils.LoadState.FAIL == state) {

                    Analytics.trackSignup("ext_down_status","fail","fail");
                    if (rowShowsItem) {
                        downloadIcon.setVisibility(View.VISIBLE);

                        songNotAddedLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry calls startDownload directly, so the login and lock
                                // checks of handleDownloadClick are not repeated.
                                startDownload(json,item);
                            }
                        });
                    }

                } else {
                    Analytics.trackSignup("ext_down_status","pass","pass");

                    if (rowShowsItem) {
                        downloadIcon.setText(itemView.getContext().getString(R.string.icon_tick));
                        downloadText.setText("Saved Offline");
                        downloadText.setTextColor(itemView.getResources().getColor(R.color.text_green_color));
                        downloadIcon.setTextColor(itemView.getResources().getColor(R.color.text_green_color));
                        songNotAddedLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }


                    // A successful download is stored as offline JSON under the rhyme's id. The
                    // item opens only if the current activity is active.
                    AppPrefs.addOfflineObject(item.id, json);
                    if(FragmentNavigator.getContext() instanceof BaseActivity
                            && ((BaseActivity) FragmentNavigator.getContext()).isActive()) {
                        FragmentNavigator.showVideo(item);
                    }

                    // PromoItem keeps the picture under localVideoPath.
                    if ( ! FileDownloader.fileExists(item.localVideoPath)) {
                        // This thumbnail fetch has no callback, so the row shows no further change
                        // when it finishes.
                        new FileDownloader.DownloadTask(null).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                item.imageUrl, item.localVideoPath, ".png");
                    }

                }
            }
        };

        // Download the video first; the thumbnail follows once it is saved
        if ( ! FileDownloader.fileExists(videoFileName)) {
            // Only the video URL is marked, which is what bind checks with isDownloading to show
            // the spinner after a rebind.
            FileDownloader.markDownloading(videoUrl);
            new FileDownloader.DownloadTask(resultCallback).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    videoUrl, videoFileName, ".mp4");

        } else if ( ! FileDownloader.fileExists(thumbFileName)) {
            // This path runs when the video exists but the thumbnail does not, and the same
            // callback then handles the thumbnail's result.
            new FileDownloader.DownloadTask(resultCallback).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    thumbUrl, thumbFileName, ".png");
        }

    }

    /**
     * For a guest, a download needs sign-in when rhyme login is enabled or the rhyme is locked. A
     * locked rhyme with its lock enabled shows the invite dialog instead. For example, a guest
     * with login disabled and a locked rhyme whose lock is disabled is sent to sign-up. A
     * signed-in user downloads directly unless the rhyme is locked with its lock enabled, which
     * starts the Facebook invite at once.
     */
    private void handleDownloadClick(final JSONObject json,final PromoItem item,boolean lockedRhyme,boolean isLockEnabled){
        if(UserSession.getCurrentUser() == null){

            if(AppConfig.rhymeLoginEnabled || lockedRhyme) {

                if( lockedRhyme && isLockEnabled){

                    new AlertDialog.Builder(FragmentNavigator.getContext(), R.style.Base_Theme_AppCompat_Light_Dialog)
                            .setMessage("This new video rhyme is locked.\nSend INVITE to your Facebook friends to unlock.")
                            .setPositiveButton("Invite", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Analytics.trackSignup("fb_invite","started","");
                                    FacebookInviter.invite("Congratulations,Rhyme unlocked.Please download");
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            }).show();


                }else {

                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(AppUtils.LoadState state, Object data) {
                            // The sign-up result is not checked, so the download starts whatever
                            // state sign-up reports.
                            startDownload(json, item);
                        }
                    };
                    AppUtils.showShortToast("Login to download Rhyme");
                    Analytics.trackSignup("sign_download", "download", "");
                    FragmentNavigator.showSignUp(callback);
                }


            }else{
                startDownload(json, item);
            }

        }else{

            if(lockedRhyme && isLockEnabled){

                FacebookInviter.invite("Congratulations,Rhyme unlocked.Please download");

            }else {
                startDownload(json, item);
            }

        }

    }

}
