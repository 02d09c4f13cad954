/*
 * Static helpers for one Android app: unit conversion, toasts, hiding the keyboard, loading fonts
 * from assets, share flows (plain text, screenshot images, and the Facebook SDK link and photo
 * dialogs), opening the store and browser, extracting YouTube ids, and keeping favourites and a
 * video-detail cache in one SharedPreferences file. Many helpers take their Context from
 * FragmentNavigator.getContext(), so they assume the navigator already holds a live context, and
 * some flows cast it to Activity. Screenshot sharing runs captureView, then saveViewAsJpeg, then a
 * FileProvider URI, then an ACTION_SEND intent, and reports the chosen platform through
 * sendShareStats. The save methods and load methods must use the same preference keys, because the
 * load methods read values back into static fields of LaunchActivity and YoutubeVideoTask.
 */
package com.test.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baby.android.R;
import com.facebook.share.model.ShareLinkContent;
import com.test.Activities.LaunchActivity;
import com.test.Fragments.GalleryFragment;
import com.test.model.DownloadItem;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * When true, the music and app icon font loaders write a debug log line before loading from
     * assets.
     */
    public static boolean debugLogging;

    /**
     * The typefaces below are filled by the matching load*Font methods and stay null until that
     * loader has run, so callers must load a font before using it.
     */
    public static Typeface appIconFont;
    public static Typeface musicIconFont;
    public static Typeface ballobhaiFont;
    public static Typeface norwesterFont;

    /**
     * Scales sp by the display density and the user's font scale, using the navigator's context,
     * and returns the float unrounded; for example 14 sp at density 2.0 and font scale 1.0 gives
     * 28.0 px.
     */
    public static float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                FragmentNavigator.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Converts dp with the given context's display metrics and truncates toward zero: 3 dp at
     * density 2.625 is 7.875, which is returned as 7.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the versionCode of this app's own package. A NameNotFoundException is rethrown as a
     * RuntimeException, so callers never get a fallback value; sendFeedback and getFeedbackInfo
     * pass that exception on.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Renders the view through captureView and writes it with JPEG compression at quality 80 to
     * the given path. Returns the file, or null when the capture gives no bitmap. Errors while
     * opening or writing the file reach the caller as IOException.
     */
    @SuppressWarnings("all")
    private static File saveViewAsJpeg(View source, String path) throws IOException {
        Bitmap bitmap = captureView(source);
        File imageFile = new File(path);
        FileOutputStream fout = new FileOutputStream(imageFile);

        // With no bitmap the method returns null, and shareScreenshot turns that null into a text
        // share.
        if (bitmap == null) {
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
        fout.close();

        ContentValues image = new ContentValues();

        image.put(MediaStore.Images.Media.TITLE, path);
        image.put(MediaStore.Images.Media.DISPLAY_NAME, path);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        ContentResolver cr = FragmentNavigator.getContext().getContentResolver();
        return imageFile;
    }

    /**
     * Opens a chooser of mail apps addressed to the feedback mailbox, with an encoded subject. The
     * body is getFeedbackInfo's user and device summary followed by two newlines, so the user
     * starts typing below it.
     */
    public static void sendFeedback() {
        Intent sendEmail = new Intent(Intent.ACTION_SENDTO);

        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
        // URLEncoder makes the subject safe inside the query, so "Feedback: Android" becomes
        // "Feedback%3A+Android".
        sendEmail.setData(Uri.parse("mailto:" + "" + "feedback@mail.example" +
                "?subject=" + URLEncoder.encode("Feedback: Android")));

        // extra data appended to the feedback
        String feedbackText = AppUtils.getFeedbackInfo();
        feedbackText += "\n\n";
        if (feedbackText != null) {
            sendEmail.putExtra(Intent.EXTRA_TEXT, feedbackText);
        }

        // Fails when no app can send the mail
        try {
            FragmentNavigator.getContext().startActivity(Intent.createChooser(sendEmail, "Send feedback via"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(FragmentNavigator.getContext(),"There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares one bitmap as a photo post through the Facebook SDK ShareDialog with a preset
     * hashtag; a null bitmap only shows a toast. The SDK is initialized with the navigator's
     * context, but the dialog is built on the activity passed in.
     */
    public static void shareToFacebook(Bitmap image, Activity activity) {
        if(image == null) {
            Toast.makeText(activity, "Image not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // The SDK is initialized on every call here, whereas shareLinkToFacebook first checks
        // isInitialized.
        com.facebook.FacebookSdk.sdkInitialize(FragmentNavigator.getContext());
        com.facebook.share.model.SharePhoto photo = new com.facebook.share.model.SharePhoto.Builder().setBitmap(image).build();

        com.facebook.share.model.SharePhotoContent sharePhotoContent = new com.facebook.share.model.SharePhotoContent.Builder().addPhoto(photo)
                .setShareHashtag(new com.facebook.share.model.ShareHashtag.Builder().setHashtag("#tinytots#parentingapp @tinytots").build()).build();

        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
        // AUTOMATIC mode lets the SDK choose how to present the share dialog on this device.
        shareDialog.show(sharePhotoContent, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Hides the soft keyboard for the window that holds the view. It does nothing when the view or
     * the navigator's context is null.
     */
    public static void hideKeyboard(View view) {
        if(view != null && FragmentNavigator.getContext() != null) {
            InputMethodManager imm = (InputMethodManager)FragmentNavigator.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a full-width dialog where the user pastes a YouTube link, looks the video up in the
     * background while typing, and reports through callback when Next is pressed. onSuccess gets
     * the text plus the watcher's two fetched strings, but only when a lookup for exactly that
     * text has returned. Otherwise onFailure gets the text alone. Cancel hides the keyboard and
     * dismisses without calling back.
     */
    public static void showYoutubeDialog(ViewGroup viewGroup, final String url, final ActionCallback callback) {
        // Passing viewGroup with attachToRoot false lets the root's layout params resolve against
        // that parent without adding the layout to it; the dialog becomes its parent.
        final LinearLayout layout = (LinearLayout)LayoutInflater.from(FragmentNavigator.getContext()).inflate(R.layout.youtube_dialog_box, viewGroup, false);
        final Dialog dialog = new Dialog(FragmentNavigator.getContext());
        dialog.setTitle(R.string.youtube_popup_title);
        dialog.setContentView(layout);

        // The window's current attributes are copied before width and height are overridden, so
        // its other settings are kept while the dialog spans the full width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        dialog.show();

        View container = layout.findViewById(R.id.container_layout);
        // The container gets a background built in code: the light grey colour with a 3 dp corner
        // radius, converted to pixels by dpToPxFromApp.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(android.support.v4.content.res.ResourcesCompat.getColor(layout.getResources(), R.color.grey_tone_light, null));
        backgroundDrawable.setCornerRadius(dpToPxFromApp(3));
        container.setBackground(backgroundDrawable);

        final EditText editText = (EditText)layout.findViewById(R.id.add_video_url);
        // This text is set before the watcher is attached, so it starts no lookup.
        if (url != null) {
            editText.setText(url);
        }

        // A local class, so the Next handler can read the last confirmed query and the fetched
        // strings. These fields are written only from lookup results and stay null until the first
        // result arrives.
        class YoutubeUrlWatcher implements TextWatcher {
            /**
             * The full field text whose lookup last returned a result. Next compares the current
             * text against it to choose between onSuccess and onFailure.
             */
            String lastQuery;
            String videoTitle;
            String videoAuthor;
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {
                // Text that gives no video id starts no lookup, so typing a partial link starts no
                // background work.
                final String id = extractYoutubeId(s.toString());
                if(id == null) {
                    return;
                }

                // No new lookup starts when the text equals the one whose result is already
                // stored. Several tasks can be in flight at once, and each result that arrives
                // overwrites the fields, so the last one to return wins.
                if(!s.toString().equals(lastQuery)) {
                    // The text is captured now, so the callback records the text the lookup was
                    // started for, not the text the field holds when the result comes back.
                    final String query = s.toString();
                    ResultCallback resultCallback = new ResultCallback() {

                        @Override
                        public void onResult(LoadState status, Object o) {
                            // A link whose video is not found gives no result.
                            if (o == null) return;
                            YoutubeVideoTask.VideoResult result = (YoutubeVideoTask.VideoResult) o;
                            videoTitle = result.thumbnailUrl;
                            // lastQuery is set together with the two strings, so Next passes them
                            // on only when they belong to the current text.
                            lastQuery = query;
                            videoAuthor = result.title;
                        }
                    };
                    // THREAD_POOL_EXECUTOR runs lookups in parallel instead of queueing them
                    // behind other AsyncTasks on the default serial executor.
                    new YoutubeVideoTask(id, resultCallback, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        }

        final YoutubeUrlWatcher youtubeUrlWatcher = new YoutubeUrlWatcher();
        editText.addTextChangedListener(youtubeUrlWatcher);
        // Setting a non-empty url again, now that the watcher is attached, fires onTextChanged, so
        // a pre-filled link starts its lookup at once; the cursor moves to the end of the text.
        if (!TextUtils.isEmpty(url)) {
            editText.setText(url);
            editText.setSelection(url.length());
        }

        // Handling cancel button
        View cancelButton = layout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeneralUtils.hideKeyboard(editText);
                dialog.dismiss();
            }
        });

        // Handling next button
        View nextButton = layout.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String youtubeUrlText = editText.getText().toString();

                // The link is checked again here because the field can hold any text. An invalid
                // link keeps the dialog open and shows a toast instead of calling back.
                if(extractYoutubeId(youtubeUrlText) == null) {
                    Toast.makeText(FragmentNavigator.getContext(), "Please enter a valid Youtube video url.", Toast.LENGTH_LONG).show();
                    return;
                }

                GeneralUtils.hideKeyboard(editText);
                dialog.dismiss();
                // Example: the user pastes a link and presses Next before its lookup returns;
                // lastQuery is still null, so onFailure receives the raw text.
                if(youtubeUrlText.equals(youtubeUrlWatcher.lastQuery)) {
                    callback.onSuccess(youtubeUrlText, youtubeUrlWatcher.videoTitle, youtubeUrlWatcher.videoAuthor);
                } else {
                    callback.onFailure(youtubeUrlText);
                }
            }
        });
    }

    /**
     * Turns off focus, the enabled state, the cursor and key input together. Clearing the key
     * listener is what stops typed characters, so editing can only be restored by setting a key
     * listener again.
     */
    public static void disableEditing(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
    }

    /**
     * Finds every web-URL match in the view's current text. Each match containing .com, .in, .org
     * or .net becomes a clickable span that routes the url through DeepLinkRouter. Because the
     * test is a substring check, "shop.info" is kept (".in" is inside ".info") and "a.co.uk" is
     * skipped.
     */
    public static void linkifyLinks(final TextView textView) {
        final String content = textView.getText().toString();
        Pattern pattern = Pattern.compile(LinkSpanUtils.webUrlPattern.pattern());
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            try {
                final String url = content.substring(start, end);
                if (url == null || (!url.contains(".com") && !url.contains(".in") && !url.contains(".org") && !url.contains(".net")))  {
                    continue;
                }
                LinkSpanUtils.setClickableLink(textView, url, start, end, new ResultCallback() {
                    @Override
                    public void onResult(LoadState status, Object o) {
                        DeepLinkRouter.routeDeepLink(url, null);
                    }
                });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Shares the app share-text resource followed by share_text as plain text. It goes straight to
     * the package it checks with isPackageInstalled when that package is installed, and to a
     * system chooser otherwise. The share category is tracked before anything launches.
     */
    public static void shareAppText(String share_text) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setPackage("com.whatsapp");
        i.putExtra(Intent.EXTRA_TEXT, "");
        Analytics.trackCategory("share");
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Share With Friends");
            share.putExtra(Intent.EXTRA_TEXT, FragmentNavigator.getContext().getString(R.string.app_share_text) + share_text);
            if(isPackageInstalled("com.whatsapp")) {
                share.setPackage("com.whatsapp");
                FragmentNavigator.getContext().startActivity(share);
            }else {
                FragmentNavigator.getContext().startActivity(Intent.createChooser(share, "Share via "));
            }
        } catch(Exception e) {
            return;
        }
    }

    /**
     * Shares a link through the SDK ShareDialog, using text as both the title and the quote. A
     * null or empty url only shows a toast, and the method does nothing at all when the
     * navigator's context is not an Activity.
     */
    public static void shareLinkToFacebook(String text, String url) {
        if(TextUtils.isEmpty(url)) {
            showShortToast("Url cannot be empty");
            return;
        }

        if(FragmentNavigator.getContext() instanceof Activity) {
            // The SDK is initialized only when it is not already initialized, unlike
            // shareToFacebook, which initializes on each call.
            if(!com.facebook.FacebookSdk.isInitialized()) {
                com.facebook.FacebookSdk.sdkInitialize(FragmentNavigator.getContext());
            }

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setContentTitle(text)
                    .setQuote(text)
                    .setShareHashtag(new com.facebook.share.model.ShareHashtag.Builder().setHashtag("#tinytots").build())
                    .build();

            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog((Activity) FragmentNavigator.getContext());
            shareDialog.show(content, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Copies the view's drawing cache into a new bitmap and puts the view's cache settings back
     * afterwards. Focus and pressed state are cleared first so those states are not drawn into the
     * image. When building gives no cache, it turns caching on and returns the view's own cache
     * bitmap, which may be null, before the restore steps run.
     */
    private static Bitmap captureView(View view) {
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        // A background colour of 0 draws the cache without a solid fill. An existing cache built
        // with another colour is destroyed so the rebuild uses the new setting.
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if(cacheBitmap == null) {
            view.setDrawingCacheEnabled(true);
            return view.getDrawingCache();
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        // The caching flag and background colour are restored after the copy, so the capture
        // leaves the view's later drawing as it was.
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }
    public static void shareScreenshot(String id, String ty, View view, String text, String social, Activity activity) {
        final Intent i = new Intent(Intent.ACTION_SEND);

        if(view == null) {
            i.setType("text/plain");
        } else {
            // image to share

            if(activity != null && !GalleryFragment.checkStoragePermission(activity, activity.getString(R.string.permission_for_achievement_image))) {
                return;
            }

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tinytots");
            // A folder that cannot be created ends the share without any message.
            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdirs()) {
                    return;
                }
            }

            // The current time in milliseconds in the name keeps each capture from overwriting an
            // earlier one.
            String path = mediaStorageDir.getPath() + "/ScreenShot_" +System.currentTimeMillis() + ".png";

            try {
                File imageFile = saveViewAsJpeg(view, path);
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws.
                Uri iUri = imageFile == null ? null : FileProvider.getUriForFile(FragmentNavigator.context, "com.goparento.provider", imageFile);
                if(iUri == null) {
                    // A null URI is recorded as an analytics event before the intent falls back to
                    // a text type.
                    Analytics.trackSignup("Image Share", "bitmap null", "");
                }
                if (iUri != null) {
                    i.setType("image/*");
                    i.putExtra(Intent.EXTRA_STREAM, iUri);
                } else {
                    i.setType("text/*");
                }
                i.putExtra(Intent.EXTRA_TEXT, text);

                // The read grant lets the receiving app open this content URI, which otherwise
                // only this app can read.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Each recognised social value copies the text to the clipboard and shows an
                // instruction toast before launching. It then records its own platform tag and
                // returns, which skips the chooser below. Any other value, including null, falls
                // through to the chooser.
                if("instagram".equals(social)) {
                    i.setPackage("com.instagram.android");
                    GeneralUtils.copyToClipboard(text);
                    showShortToast(FragmentNavigator.getContext().getString(R.string.social_post_instruction));
                    FragmentNavigator.getContext().startActivity(i);
                    sendShareStats(id, ty, "inst");
                    return;
                } else if("facebook".equals(social)) {
                    // This branch does not use the saved file or the intent: it captures the view
                    // again and shares the bitmap through the SDK dialog.
                    Bitmap image = captureView(view);
                    GeneralUtils.copyToClipboard(text);
                    showShortToast(FragmentNavigator.getContext().getString(R.string.social_post_instruction));
                    shareToFacebook(image, activity);
                    sendShareStats(id, ty, "fb");
                    return;
                } else if("whatsapp".equals(social)) {
                    i.setPackage("com.whatsapp");
                    GeneralUtils.copyToClipboard(text);
                    showShortToast(FragmentNavigator.getContext().getString(R.string.social_post_instruction));
                    FragmentNavigator.getContext().startActivity(i);
                    sendShareStats(id, ty, "whatsapp");
                    return;
                }
            } catch (IOException e) {
                i.setType("text/plain");
                e.printStackTrace();
            }
        }
        // Reached for a null view, for an unrecognised social value, and after a save failure.
        // EXTRA_TEXT is set here so the text-only path also carries the text.
        i.putExtra(Intent.EXTRA_TEXT, text);
        FragmentNavigator.getContext().startActivity(Intent.createChooser(i, "Share Via:"));
        sendShareStats(id, ty, "default");
    }

    /**
     * Posts id, action and openedIn as JSON to the short-stat endpoint without waiting for the
     * reply. The reply callback only records analytics events: on error, on a reply that is not
     * JSON, and when the reply's msc field equals "700". Exceptions while building or enqueuing
     * the request are swallowed, so a failed stat never reaches the caller.
     */
    public static void sendShortStat(String id , String action, String openedIn) {
        JSONObject parentJson = new JSONObject();
        try {
            parentJson.put("id", id);
            parentJson.put("action", action);
            parentJson.put("openedIn", openedIn);

            ApiClient.enqueuePost(23, "api/v1/shortstat", parentJson, null, new ApiClient.ResponseCallback() {
                @Override
                public void onSuccess(int ty, String response) {
                    if (response == null)
                        return;

                    if (response.equals(""))
                        return;
                    JSONObject results;
                    try {
                        results = new JSONObject(response);
                    } catch (JSONException e) {
                        Analytics.trackSignup("responseFail", "sendShareStats", "not_json");
                        return;
                    }
                    // optString gives an empty string for a missing field, so a reply without msc
                    // returns here and records nothing.
                    String msc = results.optString("msc");
                    if(!msc.equals("700")) {
                        return;
                    }
                    Analytics.trackSignup("responseFail", "sendShareStats", "not_700");
                }

                @Override
                public void onError(int ty, Exception e) {
                    Analytics.trackSignup("responseFail", "sendShareStats", "on_fail");
                }
            });
        } catch (Exception e) {

        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return (target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * The same conversion as dpToPx but with the navigator's context, for callers that have no
     * Context. It truncates, so 3 dp at density 3.0 gives 9.
     */
    public static int dpToPxFromApp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                FragmentNavigator.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Example result: "User id:<id>\n[MANUFACTURER | BRAND | PRODUCT | MODEL | 42 | 28]", where
     * 42 is the versionCode and 28 the SDK level. The id part is empty when no user is signed
     * in.
     */
    public static String getFeedbackInfo() {
        // A failed version lookup throws out of this method, and so also out of sendFeedback.
        int version = getVersionCode(FragmentNavigator.getContext());
        StringBuilder builder = new StringBuilder();

        builder.append("User id:");
        if (UserSession.getCurrentUser() == null) {
            builder.append("");
        } else {
            builder.append(UserSession.getUserId());
        }

        builder.append("\n");

        builder.append("[").append(Build.MANUFACTURER).append(" | ");
        builder.append(Build.BRAND).append(" | ");
        builder.append(Build.PRODUCT).append(" | ");
        builder.append(Build.MODEL).append(" | ");
        builder.append(version).append(" | ");
        builder.append(Build.VERSION.SDK_INT).append("]");

        return builder.toString();
    }

    /**
     * Writes the view's capture into the app folder on external storage, shows a saved toast, and
     * asks the media scanner to index the file so other apps can list it. A folder that cannot be
     * created returns without any toast. Any exception during the save shows a Not saved toast and
     * logs its message.
     */
    public static void saveToGallery(View v){
        try {
            Bitmap image = captureView(v);
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tinytots");
            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdirs()) {
                    return;
                }
            }

            String path = mediaStorageDir.getPath() + "/ScreenShot_" +System.currentTimeMillis() + ".png";

            File imageFile = saveViewAsJpeg(v,path);

            Uri iUri = FileProvider.getUriForFile(FragmentNavigator.context, "com.goparento.provider", imageFile);

            Toast.makeText(FragmentNavigator.context,R.string.saved_to_gellary_message,Toast.LENGTH_SHORT).show();

            // The scan callback is empty, so the method does not wait for indexing to finish.
            MediaScannerConnection.scanFile(FragmentNavigator.getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                public void onScanCompleted(String path, Uri uri)
                {
                }
            });
        }catch (Exception e) {
            Log.e("saveToInternalStorage()", String.valueOf(e.getMessage()));
            Toast.makeText(FragmentNavigator.context,"Not saved",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Always opens a system chooser with a fixed promotional text followed by share_text. Unlike
     * shareAppText, it does not go straight to an installed package. Launch failures are
     * swallowed.
     */
    public static void shareAppMessage(String share_text) {
        Analytics.trackCategory("share");

        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setPackage("com.whatsapp");
        i.putExtra(Intent.EXTRA_TEXT, "");

        Analytics.trackCategory("share");
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Share With Friends");
            share.putExtra(Intent.EXTRA_TEXT, "Tinytots, Making parenting easy\n\nInstall Tinytots http://tinytots.example/mobile\n\nA must have application for every parent \n" + share_text);
            FragmentNavigator.getContext().startActivity(Intent.createChooser(share, "Share via "));

        } catch(Exception e) {
            return;
        }
    }

    /**
     * Posts id, ty and platform to the share endpoint. shareScreenshot supplies the platform tag
     * for the branch it took, or "default" for the chooser. The reply handling is the same as in
     * sendShortStat.
     */
    public static void sendShareStats(String id , String ty, String platform) {
        JSONObject parentJson = new JSONObject();
        try {
            parentJson.put("id", id);
            parentJson.put("ty", ty);
            parentJson.put("platform", platform);

            ApiClient.enqueuePost(23, "api/v1/share", parentJson, null, new ApiClient.ResponseCallback() {
                @Override
                public void onSuccess(int ty, String response) {
                    if (response == null)
                        return;

                    if (response.equals(""))
                        return;
                    JSONObject results;
                    try {
                        results = new JSONObject(response);
                    } catch (JSONException e) {
                        Analytics.trackSignup("responseFail", "sendShareStats", "not_json");
                        return;
                    }
                    String msc = results.optString("msc");
                    if(!msc.equals("700")) {
                        return;
                    }
                    Analytics.trackSignup("responseFail", "sendShareStats", "not_700");
                }

                @Override
                public void onError(int ty, Exception e) {
                    Analytics.trackSignup("responseFail", "sendShareStats", "on_fail");
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Registers three anonymous implementations with the image-edit library: a bitmap with its
     * activity is forwarded to shareToFacebook, three event strings go to Analytics.trackSignup,
     * and a url is fetched with ApiClient.getAsync, with either the response or the exception
     * passed to the given callback. openImageEditor calls this each time it opens the picker.
     */
    public static void registerEditImageCallbacks() {

        com.xinlan.imageeditlibrary.editimage.h.l.a(new com.xinlan.imageeditlibrary.editimage.h.l.a() {
            @Override
            public void a(Bitmap image, Activity activity) {
                AppUtils.shareToFacebook(image, activity);
            }
        });
        com.xinlan.imageeditlibrary.editimage.h.c.a(new com.xinlan.imageeditlibrary.editimage.h.c.a() {

            @Override
            public void a(String event, String category, String details) {
                Analytics.trackSignup(event, category, details);
            }
        });

        com.xinlan.imageeditlibrary.editimage.h.i.a(new com.xinlan.imageeditlibrary.editimage.h.i.b() {
            @Override
            public void a(String url, final com.xinlan.imageeditlibrary.editimage.h.i.a callback) {
                ApiClient.getAsync(url, new ApiClient.ResponseCallback() {

                    @Override
                    public void onSuccess(int ty, String response) {
                            callback.a(ty, response);
                    }

                    @Override
                    public void onError(int ty, Exception e) {
                        callback.a(ty, e);
                    }
                });
            }
        });
    }

    /**
     * Returns true when PackageManager can find info for that package name, and false when the
     * lookup throws NameNotFoundException.
     */
    public static boolean isPackageInstalled(String packagename) {
        try {
            FragmentNavigator.getContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each loader call creates a new Typeface from the asset file and replaces the static field.
     */
    public static void loadMusicIconFont() {
        if(debugLogging) {
            Log.d("memory"," setTypeface: createFromAsset");
        }
        musicIconFont = Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(),"fonts/icon_music.ttf");
    }

    /**
     * First tries a browser-specific navigate URI that wraps the url. If no app handles that
     * scheme, it opens the plain url with any app that can view it. NEW_TASK is needed because the
     * navigator's context may not be an Activity. Every other exception, including a url no app
     * can open, is swallowed.
     */
    public static void openUrlInBrowser(String url) {
        try{

            try {
                Uri webpage = Uri.parse("googlechrome://navigate?url="+ url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FragmentNavigator.getContext().startActivity(intent);

            } catch (android.content.ActivityNotFoundException ex){
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FragmentNavigator.getContext().startActivity(intent);
            }

        }catch (Exception e) {

        }
    }

    public static void loadBalloBhaiFont() {
        ballobhaiFont = Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(),"fonts/ballobhai.ttf");
    }

    public static void showLongToast(String message) {
        Toast.makeText(FragmentNavigator.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void loadNorwesterFont() {
        norwesterFont = Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(),"fonts/norwester.ttf");
    }

    public static void showShortToast(String message) {
        Toast.makeText(FragmentNavigator.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds share text that ends with ApiClient.baseUrl, then "getquestion/", then the id. An id
     * of 42 gives a link ending in getquestion/42, and a null id is written as "null".
     */
    public static String buildQuestionShareText(String queId) {
        return "I found this question useful on Tinytots app \n" +
                "downloadlogo app http://tinytots.example/mobile\n"+FragmentNavigator.getContext().getResources().getString(R.string.question_share_text)+ " " + ApiClient.baseUrl + "getquestion/"+queId;
    }

    public static void loadAppIconFont() {
        if(debugLogging) {
            Log.d("memory"," setTypeface: createFromAsset");
        }
        appIconFont = Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(),"fonts/goparento_icon.ttf");
    }

    /**
     * Every value this class saves lives in one private preferences file, opened here with
     * AnalyticsApplication.appContext rather than the navigator's context.
     */
    public static SharedPreferences getPreferences() {
        return AnalyticsApplication.appContext.getSharedPreferences("babyRhyme", Context.MODE_PRIVATE);
    }
    /**
     * Like buildQuestionShareText, but the link ends with "short/" followed by uid.
     */
    public static String buildShortShareText(String uid) {
        return "I found this Short article very useful on Tinytots app \n"+FragmentNavigator.getContext().getResources().getString(R.string.short_share_text)+ " " + ApiClient.baseUrl + "short/"+uid;
    }

    /**
     * The old set is removed and committed before the current set is written, so the stored value
     * is a fresh copy of LaunchActivity.favoriteVideoIds, the set the favourite toggle changes.
     */
    public static void saveFavoriteRhymes() {
        SharedPreferences.Editor sharedPref = getPreferences().edit();
        sharedPref.remove("fav_rhymes");
        sharedPref.commit();
        sharedPref.putStringSet("fav_rhymes", LaunchActivity.favoriteVideoIds);
        sharedPref.commit();
    }

    /**
     * The same check as isPackageInstalled; only the info flag passed to PackageManager differs.
     */
    public static boolean isPackageAvailable(String packagename) {
        PackageManager pm = FragmentNavigator.getContext().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves YoutubeVideoTask.videoCache as one JSON object string under detail_map, after removing
     * and committing the old entry. commit() writes synchronously on the calling thread.
     * loadDetailMap reads the string back and expects each value to be a JSONObject.
     */
    public static void saveDetailMap() {
        SharedPreferences.Editor sharedPref = getPreferences().edit();
        sharedPref.remove("detail_map");
        sharedPref.commit();

        sharedPref.putString("detail_map", new JSONObject(YoutubeVideoTask.videoCache).toString());
        sharedPref.commit();
    }

    public static String[] extractYoutubeIds(String idOrVideoUrl) {

        Pattern uriPattern = Pattern.compile("^https?://([^/]+[.])?(youtu(be)?[.])[a-z]{2,3}/(embed/|watch[?]v=|[ev]/|watch[?]feature=player_embedded&v=|[?]feature=player_embedded&v=)?([a-zA-Z0-9_-]{11})($|/|&)");

        // Initialize with default values
        String source;
        String videoId = null;
        // Null input is treated as a string that does not match, so the result stays two nulls.
        idOrVideoUrl = idOrVideoUrl == null ? "" : idOrVideoUrl;
        String[] sourceAndVideoId = {null,null};

        Matcher idFromUri = uriPattern.matcher(idOrVideoUrl);
        if (idFromUri.matches()) {
            // Youtube Link
            source = idFromUri.group(2);
            videoId = idFromUri.group(5);

            sourceAndVideoId[0] = source;
            sourceAndVideoId[1] = videoId;
        }

        return sourceAndVideoId;
    }

    public static String extractYoutubeId(String idOrVideoUrl) {
        String videoId = null;
        if(idOrVideoUrl == null) {
            return null;
        }

        String[] sourceAndVideoId = extractYoutubeIds(idOrVideoUrl);
        if(sourceAndVideoId[0] != null && sourceAndVideoId[1] != null && (sourceAndVideoId[1].length() == 11) && sourceAndVideoId[0].contains("youtu")) {
            return sourceAndVideoId[1];
        }

        // Covers youtube.com and youtube-nocookie.com with embed, v or e paths, two-segment paths,
        // any v= query parameter, and youtu.be short links. find() searches anywhere in the
        // string, so text around the link is allowed.
        Pattern fallbackPattern = Pattern.compile("(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})");

        Matcher matcher1 = fallbackPattern.matcher(idOrVideoUrl);
        if (matcher1.find()) {
            videoId = matcher1.group(1);
        }

        return videoId;
    }

    /**
     * Opens this app's store page through the market: scheme, and falls back to the web store page
     * when no app handles that scheme. The flags keep the store out of history and open it in a
     * separate document task.
     */
    public static void openPlayStore() {
        Context context = FragmentNavigator.getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Rebuilds YoutubeVideoTask.videoCache from the JSON written by saveDetailMap, adding entries
     * on top of what the cache already holds. A missing key parses the empty default object and
     * adds nothing. A parse error, or a value that is not a JSONObject, ends the loop at that
     * entry, and the entries added so far are kept.
     */
    public static void loadDetailMap() {
        SharedPreferences preferences = getPreferences();
        if(preferences == null) {
            return;
        }

        JSONObject detailMap = null;
        try {
            String default_val = new JSONObject().toString();
            String detailMapString  = preferences.getString("detail_map", default_val);
            detailMap = new JSONObject(detailMapString);

            Iterator<?> keys = detailMap.keys();

            while( keys.hasNext() ){
                String key = (String)keys.next();

                JSONObject val = (JSONObject) detailMap.get(key);
                YoutubeVideoTask.videoCache.put(key, val);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the length is checked: any 10-character string passes, while "+91" followed by ten
     * digits fails because it is 13 characters long.
     */
    public static boolean isValidPhoneNumber(String newMobileNumber) {
        return !TextUtils.isEmpty(newMobileNumber) && newMobileNumber.length() == 10;
    }

    /**
     * Puts the saved set into LaunchActivity.favoriteRhymes, or a new empty set when none is
     * stored. A set returned by getStringSet must not be changed in place, so it has to be copied
     * before editing.
     */
    public static void loadFavoriteRhymes() {
        LaunchActivity.favoriteRhymes = getPreferences().getStringSet("fav_rhymes", new HashSet<String>());
    }

    /**
     * Status values passed to ResultCallback.onResult; the callbacks in this class do not read the
     * status.
     */
    public enum LoadState {
        FAIL,
        SUCCESS,
        ALREADYPRESENT,
        HOLD,
        LOADING,
        REFRESH
    }

    /**
     * Tracks the choice, shows a hint toast, and opens the store page for a fixed package id. It
     * then saves toRemind as false with apply(), which writes in the background. If no app handles
     * the market URI, startActivity throws before toRemind is cleared.
     */
    public static void rateAppNow() {
        Analytics.trackRateUs("Now");
        showLongToast("Scroll down to rate 5 stars.");

        FragmentNavigator.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baby.android")));

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("toRemind", false);
        editor.apply();

        return;
    }

    /**
     * Opens a gallery picker for a single photo. When a photo is chosen, it runs the activity's
     * back action and starts EditImageActivity with the photo's path as file_path and an output
     * path as extra_output. registerEditImageCallbacks runs right after the picker is added,
     * before any selection is made.
     */
    public static void openImageEditor() {
        ActionCallback pickerCallback = new ActionCallback() {
            @Override
            public void onSuccess(Object... objects) {
                ((Activity)FragmentNavigator.context).onBackPressed();
                Intent intent = new Intent(FragmentNavigator.context,EditImageActivity.class);
                // Only a non-empty ArrayList starts the editor. Its first element must be a
                // DownloadItem, whose path becomes file_path.
                if (objects[0] instanceof ArrayList && ((ArrayList<?>)objects[0]).size() > 0) {
                    String saveSD = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tinytots_"+System.currentTimeMillis() + ".png";
                    File mediaDirect = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File mediaStorageDir = new File(mediaDirect.getAbsolutePath() + "/Tinytots");

                    if (!mediaStorageDir.exists()) {
                        // A pictures folder that cannot be created ends the flow with no editor
                        // and no message.
                        if (!mediaStorageDir.mkdirs()) {
                            return;
                        }
                        saveSD = mediaStorageDir.getPath() + "/Tinytots_"+System.currentTimeMillis() + ".png";
                    }

                    intent.putExtra("file_path", ((DownloadItem) ((ArrayList<?>) objects[0]).get(0)).path);
                    intent.putExtra("extra_output", saveSD);
                    FragmentNavigator.context.startActivity(intent);
                    Analytics.trackSignup("Photo Edit", "Photo Selected", "");
                }
            }

            @Override
            public void onFailure(Object... objects) {

            }
        };
        // A maximum count of 1 with single select means the list passed to onSuccess holds at most
        // one photo, which is read at index 0.
        FragmentNavigator.addFragment(new GalleryFragment.Builder()
                .setMaxCount(1)
                .setSingleSelect(true)
                .setListener(pickerCallback)
                .setAutoSelect(false)
                .setSelectMode(4)
                .setTitle(FragmentNavigator.context.getString(R.string.select_photo_tip))
                .setPreselected(null)
                .setDoneText("SELECT")
                .build(), true, true);
        registerEditImageCallbacks();
    }
}
