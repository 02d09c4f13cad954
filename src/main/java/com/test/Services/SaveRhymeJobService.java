/*
 * Downloads missing files for rhymes saved for offline use, but only while the network is
 * available. onHandleIntent walks the JSON list from RhymeVideos.buildRhymeJson and acts on at
 * most one incomplete item per run. It shows a "saving" notification under id 101 while work
 * remains and cancels it once a pass finds every item complete. lastFileName and repeatCount live
 * on the service instance and cap repeated attempts on one path.
 */
package com.test.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.baby.android.R;
import com.test.Activities.DeepLinkActivity;
import com.test.Utils.AppPrefs;
import com.test.Utils.FileDownloader;
import com.test.Utils.GeneralUtils;
import com.test.Utils.UiIds;
import com.test.Utils.events.EventBus;
import com.test.database.RhymeVideos;
import com.test.model.PromoItem;

import org.json.JSONArray;

public class SaveRhymeJobService extends IntentService {

    /**
     * Path of the most recent download attempt. Together with repeatCount it detects the same file
     * coming up again on consecutive runs.
     */
    private String lastFileName;
    private int repeatCount = 0;

    public SaveRhymeJobService() {
        super("");
    }


    public SaveRhymeJobService(String name) {
        super(name);
    }

    /**
     * Notification id 101 is shared with the cancel call in onHandleIntent, so re-posting replaces
     * the same entry instead of stacking. It is shown only above Ice Cream Sandwich MR1.
     */
    private void showSyncNotification() {
        Intent intent = new Intent(this, DeepLinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("redirect_url", "");
        // The current time truncated to int gives each PendingIntent its own request code, so
        // FLAG_UPDATE_CURRENT does not rewrite an older one.
        int requestCode = (int)System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeBm = null;
        try {
            largeBm = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.logo);
        } catch (Exception e) {
            largeBm = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.logo);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Baby Rhymes")
                    .setAutoCancel(false)
                    .setContentText("Baby Rhymes: Saving offline rhyme!")
                    .setSmallIcon(R.drawable.logo_baby_transparent_bg)
                    .setLargeIcon(largeBm)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent).build();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(101, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean pendingFilesRemaining = false;

        if(!GeneralUtils.isNetworkAvailable()) return;
        JSONArray rhymes = RhymeVideos.buildRhymeJson();

        if(rhymes == null){
            return;
        }
        for (int i= 0; i<rhymes.length(); i++){
            PromoItem promoItem = new PromoItem(rhymes.optJSONObject(i));
            if(!promoItem.hasLocalVideo() || !promoItem.hasLocalImage()){
                showSyncNotification();
                if(!promoItem.hasLocalVideo()){
                    // Give up after repeated attempts on the same file
                    if(lastFileName != null && lastFileName.equals(promoItem.localVideoPath) && repeatCount >= 2) {
                        repeatCount = 0;
                        return;
                    }
                    if(lastFileName == null || !lastFileName.equals(promoItem.localVideoPath)) repeatCount = 0;
                    lastFileName = promoItem.localVideoPath;
                    repeatCount++;
                    FileDownloader.downloadFile(promoItem.imageUrl,promoItem.localVideoPath, ".png");
                }else if(promoItem.hasLocalImage()) {
                    pendingFilesRemaining = true;
                    continue;
                }else {
                    showSyncNotification();
                    if(lastFileName != null && lastFileName.equals(promoItem.localImagePath) && repeatCount >= 2) {
                        repeatCount = 0;
                        return;
                    }
                    if(lastFileName == null || !lastFileName.equals(promoItem.localImagePath) )repeatCount = 0;
                    lastFileName = promoItem.localImagePath;
                    repeatCount++;
                    FileDownloader.downloadFile(promoItem.videoUrl, promoItem.localImagePath, ".mp4");
                    // The item is recorded as offline only if the target file now exists. The UI
                    // then learns of it through EventBus with OFFLINE_RHYME_SAVED.
                    if(FileDownloader.fileExists(promoItem.localImagePath)){
                        AppPrefs.addOfflineObject(promoItem.id, promoItem.toJson());
                        EventBus.getInstance().post(UiIds.OFFLINE_RHYME_SAVED);
                    }
                }
                // After one download attempt the loop stops, so the notification stays up and
                // later runs continue with the next missing file.
                pendingFilesRemaining = true;
                break;
            }
        }

        // The flag stays false only when every listed item already has both files, or when the
        // list is empty, and either case clears the notification.
        if(!pendingFilesRemaining) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
        }
    }
}
