/*
 * Turns an incoming Google Cloud Messaging payload into a system notification. onHandleIntent
 * accepts only regular messages with non-empty extras and passes them to prepareNotification. When
 * a "b_image" URL is present, prepareNotification fetches and decodes that image through Fresco
 * before calling postNotification; without one it posts at once. postNotification builds a
 * DeepLinkActivity intent from the payload fields, picks a big-picture or big-text style, posts
 * under the numeric "nID" and reports the posting to Analytics.
 */
package com.test.Services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baby.android.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.test.Activities.DeepLinkActivity;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;

import java.util.Random;

public class GcmNotificationService extends IntentService {
    /**
     * The system instantiates the service through this no-argument constructor when an intent
     * starts it. The name passed to super only labels the worker thread.
     */
    public GcmNotificationService() {
        super("GcmIntentService");
    }


    public GcmNotificationService(String name) {
        super(name);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareNotification(Bundle bundle) {
        if (AppUtils.debugLogging)
            Log.d("gcm", "Preparing to send notification...: " + bundle.toString());
        String imageString = bundle.getString("b_image", null);

        if (imageString != null) {
            Fresco.initialize(this);

            ImageRequestBuilder requestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageString));
            // The request asks for 720 by 300 dp, converted to pixels with AppUtils.dpToPx, so the
            // decoder can downsample large source images instead of keeping them at full size.
            requestBuilder.setResizeOptions(new ResizeOptions(AppUtils.dpToPx(720, this), AppUtils.dpToPx(300, this)));
            requestBuilder.setAutoRotateEnabled(true);
            final com.facebook.imagepipeline.request.ImageRequest imageRequest = requestBuilder.build();
            final com.facebook.datasource.DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

            // Callbacks run on CallerThreadExecutor, meaning on whichever thread delivers the
            // result rather than the main thread. A failed fetch still posts the notification,
            // just without a picture.
            dataSource.subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource bitmaps) {
                    if (bitmaps != null) {
                        bitmaps.close();
                    }
                    postNotification(bundle, null);
                }

                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    // Intermediate results can arrive while the source is unfinished. Posting
                    // waits for the final non-null bitmap, and the source is closed only after the
                    // notification has been built from it.
                    if (!dataSource.isFinished() || bitmap == null) {
                        return;
                    }

                    Log.d("Bitmap", "has come");
                    postNotification(bundle, bitmap);
                    dataSource.close();
                }

            }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        } else {
            postNotification(bundle, null);
        }
    }


    private void postNotification(Bundle bundle, Bitmap bitmap) {
        Notification.Builder pictureBuilder = null;
        NotificationCompat.Builder builder = null;
        Notification notification = null;
        Random random = new Random();
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier notification's intent that is still pending.
        int requestCode = random.nextInt();

        // The id defaults to "1000" and later goes through Integer.parseInt, so a non-numeric nID
        // throws before anything is posted. Reusing an id replaces the notification already shown
        // under it.
        String notificationID = bundle.getString("nID", "1000");
        if (AppUtils.debugLogging)
            Log.d("notification-id", "" + notificationID);

        String rhymeId = bundle.getString("video_id",null);
        String localId = bundle.getString("local_id", "3");
        String type = bundle.getString("ty");
        String title = bundle.getString("title");
        String desc = bundle.getString("text");
        String redirectUrl = bundle.getString("redirect_url");


        // Put the message into a notification and post it.
        Intent intent = new Intent(this, DeepLinkActivity.class);
        // DeepLinkActivity receives the payload fields as extras. video_id is added only when
        // present; the other fields are copied even when null.
        intent.setAction(Intent.ACTION_VIEW);
        if (rhymeId != null)
            intent.putExtra("video_id", rhymeId);
        intent.putExtra("local_id", localId);
        intent.putExtra("ty", type);
        intent.putExtra("redirect_url", redirectUrl);
        intent.putExtra("title", title);
        intent.putExtra("id", notificationID);

        if (AppUtils.debugLogging)
            Log.d("title = ", title);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, requestCode,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeBm = null;
        try {
            largeBm = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.logo);
        } catch (Exception e) {
            largeBm = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.logo);
        }

        // The framework builder with BigPictureStyle is used only when a bitmap arrived and the
        // device runs Jelly Bean or later. Otherwise the compat builder shows the title as
        // expanded big text and, if a bitmap exists, uses it as the large icon.
        if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pictureBuilder = new Notification.Builder(this)
                    .setContentTitle("KidsCorner")
                    .setAutoCancel(true)
                    .setContentText(bundle.getString("title"))
                    .setSmallIcon(R.drawable.logo_white_temp)
                    .setLargeIcon(largeBm)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(bundle.getString("title"))
                            .setSummaryText(bundle.getString("text")));
        } else {
            builder = new NotificationCompat.Builder(this, "")
                    .setSmallIcon(R.drawable.logo_white_temp)
                    .setLargeIcon(largeBm)
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle("KidsCorner")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            if (bitmap != null)
                builder.setLargeIcon(bitmap);
        }


        // Exactly one of the two builders is non-null here, so each call posts one notification.
        if (pictureBuilder != null) {
            notification = pictureBuilder.build();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notificationID), notification);
        } else if (builder != null) {
            notification = builder.build();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Integer.parseInt(notificationID), notification);
        }

        // Analytics receives the same id string and title used for the posted notification.
        Analytics.trackNotification(notificationID, bundle.getString("title"), getApplicationContext(), "posted");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (extras == null || extras.isEmpty()) {  // has effect of unparcelling Bundle
            return;
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            return;
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            return;
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            if (AppUtils.debugLogging)
                Log.d("gcm", "extras getString titlegi..: " + extras.getString("title"));
        } else {
            return;
        }
        prepareNotification(extras);
    }
}
