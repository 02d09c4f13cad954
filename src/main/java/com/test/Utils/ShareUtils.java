package com.test.Utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.test.model.PromoItem;

/**
 * Sharing of app items to social apps.
 */
public class ShareUtils {

    /**
     * Shares a song (rhyme video) to Facebook as a link to its video, titled with its title, and
     * tracks the share. A song without a video link is not shared.
     */
    public static class SongShare {
        public static void share(PromoItem song, Activity activity) {
            if (song == null || activity == null) {
                return;
            }
            // Without a video link there is no URL to share, so the user gets a toast instead.
            if (TextUtils.isEmpty(song.videoUrl)) {
                AppUtils.showShortToast("Nothing to share");
                return;
            }
            if (!FacebookSdk.isInitialized()) {
                // Initialized with the application context, which outlives this activity.
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(song.videoUrl))
                    .setQuote(song.title)
                    .build();
            // AUTOMATIC lets the SDK choose how the dialog is shown.
            new ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC);
            // Tracked when the dialog opens, whether or not the user completes the share.
            Analytics.trackShare(song.id, "fb");
        }
    }
}
