/*
 * Static helpers for the image editor: rounded background drawables, two typefaces loaded into
 * shared static fields, toasts, and sharing an edited image with text. Both font loaders read
 * ContextHolder, so setContext must have run first. shareContent builds one ACTION_SEND intent
 * carrying the file as a content URI, then routes on packageName. Two keys launch a fixed app
 * directly, one hands the bitmap to FacebookShareHelper instead, and anything else opens the
 * system chooser.
 */
package com.xinlan.imageeditlibrary.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.Toast;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.share.FacebookShareHelper;

import java.io.File;

public class ShareUtils {
    public static Typeface ballobhaiFont;
    public static Typeface fontIcon;

    /**
     * The stroke is skipped only when width and colour are both zero. For example, (fill, 8, 0, 0)
     * gives a plain fill with 8px corners, while (fill, 8, 2, 0xFF000000) adds a 2px opaque black
     * border.
     */
    public static GradientDrawable createRoundedDrawable(int color, int radius, int strokewidth, int strokecolor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokecolor == 0 && strokewidth == 0)
            return drawable;
        drawable.setStroke(strokewidth, strokecolor);
        return drawable;
    }

    public static void loadIconFont() {
        fontIcon = Typeface.createFromAsset(ContextHolder.getContext().getAssets(), "fonts/goparento_icon.ttf");
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareContent(String text, String packageName, Activity context, String filePath, Bitmap bitmap) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The URI is built before any routing, so filePath must resolve through the provider on
        // every branch, including the one that never uses the intent.
        Uri imageUri = FileProvider.getUriForFile(context, "com.goparento.provider", new File(filePath));

        if (imageUri != null) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else
            shareIntent.setType("text/*");

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // For "instagram" the text is also put on the clipboard and the user is told to paste it.
        // The share then starts directly, with no chooser.
        if ("instagram".equals(packageName)) {
            shareIntent.setPackage("com.instagram.android");
            copyToClipboard(text, context);
            showToast("Text has been copy to clipboard, paste it in Instagram post", context);
            context.startActivity(shareIntent);
            return;
        }
        // For "facebook" the intent is discarded; only the bitmap goes to FacebookShareHelper,
        // after the text is copied to the clipboard.
        if ("facebook".equals(packageName)) {
            copyToClipboard(text, context);
            FacebookShareHelper.share(bitmap, context);
            return;
        } else if ("whatsapp".equals(packageName)) {
            shareIntent.setPackage("com.whatsapp");
            // This replaces the caller's text with a fixed message for this key only.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check this photo, I have edited in PhotoNest App\n www.photonest.example/mobile");
            context.startActivity(shareIntent);
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "Share via "));
    }

    public static void loadBallobhaiFont() {
        ballobhaiFont = ResourcesCompat.getFont(ContextHolder.getContext(), R.font.ballobhai);
    }

    /**
     * A null text is copied as an empty string. Any exception, such as a missing clipboard
     * service, returns false instead of propagating.
     */
    private static boolean copyToClipboard(String text, Context context) {
        try {
            String clipText = text == null ? "" : text;
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("clipboard message", clipText));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
