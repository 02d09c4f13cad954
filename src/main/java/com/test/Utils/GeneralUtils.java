/*
 * Static helpers for number and percent formatting, drawables, keyboard and clipboard control,
 * main-thread posting, network checks and image sizing. Most reach Android services through
 * FragmentNavigator's stored context or AnalyticsApplication.appContext, so those must be set
 * first; the static initializer reads the density from appContext the moment the class is first
 * touched. The image helpers chain together: getImageSize filters by file ending,
 * getOrientedImageSize applies the EXIF orientation, and getImageBounds decodes only the width and
 * height.
 */
package com.test.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class GeneralUtils {
    /**
     * Filled once from appContext in the static block; updateDisplayMetrics does not change it.
     */
    private static float density = 1.0f;
    /**
     * Shared metrics object filled in place by updateDisplayMetrics; it holds default values until
     * that method has run.
     */
    public static DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Keyed by the value at which each suffix starts; a TreeMap so floorEntry finds the largest
     * threshold not above a count.
     */
    private static final NavigableMap<Long, String> suffixes;

    static {
        density = AnalyticsApplication.appContext.getResources().getDisplayMetrics().density;
        suffixes = new TreeMap<>();
        suffixes.put(Long.valueOf(1000), "k");
        suffixes.put(Long.valueOf(1000000), "M");
        suffixes.put(Long.valueOf(1000000000), "G");
        suffixes.put(Long.valueOf(1000000000000L), "T");
        suffixes.put(Long.valueOf(1000000000000000L), "P");
        suffixes.put(Long.valueOf(1000000000000000000L), "E");
    }

    /**
     * Rounded whole percent of part over total, 0 when either is zero or negative; e.g. 1 of 3
     * gives 33.33 + 0.5 → 33.
     */
    public static int percent(long part, long total) {
        return (part <= 0 || total <= 0) ? 0 : (int) (((((double) part) / ((double) total)) * 100.0d) + 0.5d);
    }

    /**
     * The stroke is skipped only when width and colour are both 0.
     */
    public static GradientDrawable roundedRect(int fillColor, int cornerRadius, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        if (strokeColor == 0 && strokeWidth == 0) {
            return gradientDrawable;
        }
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        return gradientDrawable;
    }

    /**
     * Needs FragmentNavigator's context to be set, otherwise it throws NullPointerException.
     */
    public static String getString(int resId) {
        return FragmentNavigator.getContext().getString(resId);
    }

    public static String formatCount(long count) {
        // Long.MIN_VALUE cannot be negated within a long, so it is nudged up by one before the
        // sign is stripped.
        if (count == Long.MIN_VALUE) {
            return formatCount(Long.MIN_VALUE + 1);
        }
        if (count < 0) {
            return "-" + formatCount(-count);
        } else if (count < 1000) {
            return Long.toString(count);
        } else {
            // 1500 picks the 1000 entry and prints "1.5k", 2500000 picks 1000000 and prints
            // "2.5M", and -1500 comes back as "-1.5k"; the decimal separator follows the default
            // locale.
            Map.Entry<Long, String> floorEntry = suffixes.floorEntry(Long.valueOf(count));
            Long unit = floorEntry.getKey();
            String suffix = floorEntry.getValue();
            return String.format(Locale.getDefault(), "%.1f%s", new Object[]{Float.valueOf(((float) count) / ((float) unit.longValue())), suffix});
        }
    }

    /**
     * SHOW_FORCED flips the keyboard open or closed whatever view has focus; nothing happens while
     * no context is set.
     */
    public static void toggleKeyboard() {
        if (FragmentNavigator.getContext() != null) {
            ((InputMethodManager) FragmentNavigator.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The stream is not closed if compress or flush throws.
     */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat compressFormat, int quality) throws IOException {
        File file = new File(path);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        bitmap.compress(compressFormat, quality, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
    }


    /**
     * Requests the keyboard for v's window and then focuses v; a null view or missing context is
     * ignored.
     */
    public static void showKeyboard(View v) {
        if (v == null) {
            return;
        }
        if (FragmentNavigator.getContext() != null) {
            ((InputMethodManager) FragmentNavigator.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            v.requestFocus();
        }

    }

    public static void runOnMain(Runnable runnable) {
        runOnMainDelayed(runnable, 0);
    }

    /**
     * A delay of 0 still posts to the main handler's queue, so runOnMain never runs the task
     * inline even when called on the main thread.
     */
    public static void runOnMainDelayed(Runnable runnable, long delayMillis) {
        if (delayMillis == 0) {
            AnalyticsApplication.mainHandler.post(runnable);
        } else {
            AnalyticsApplication.mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Only paths ending in png, jpg or jpeg, matched case-sensitively and without the dot, are
     * measured; empty paths, .mp4, .avi, .mov and every other ending return null.
     */
    public static int[] getImageSize(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.endsWith(".mp4") && !path.endsWith(".avi")) {
            if (path.endsWith(".mov")) {
                return null;
            }
            if (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg")) {
                return getOrientedImageSize(path);
            }
            return null;
        }
        return null;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        if (FragmentNavigator.getContext() != null) {
            ((InputMethodManager) FragmentNavigator.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) AnalyticsApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True while the active network is connected or still connecting, false when there is no
        // active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * A null text is copied as an empty string; any exception, including one from a missing
     * context, is reported as false rather than thrown.
     */
    public static boolean copyToClipboard(String text) {
        if (text == null) {
            text = "";
        }
        boolean success;
        try {
            ((ClipboardManager) FragmentNavigator.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard message", text));

            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Writes the default display's metrics into the shared metrics field, leaving it unchanged
     * when the window manager or display is unavailable.
     */
    public static void updateDisplayMetrics() {
        WindowManager windowManager = (WindowManager) AnalyticsApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                defaultDisplay.getMetrics(metrics);
            }
        }
    }

    /**
     * Unlike showKeyboard this uses the view's own context and SHOW_IMPLICIT, for which the system
     * may decline to show the keyboard.
     */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * For images rotated by 90 or 270 degrees width and height are swapped so the size matches
     * the upright image.
     */
    public static int[] getOrientedImageSize(String path) {
        // This first EXIF read acts as a readability check: an unreadable file returns null before
        // the bounds are decoded.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (exifInterface == null) {
            return null;
        }
        int[] imageBounds = getImageBounds(path);
        int exifOrientation = getExifOrientation(path);
        // imageBounds is null when the file cannot be decoded, and then there is nothing to swap.
        if (imageBounds != null && (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)) {
            // exifOrientation is reused as the swap temporary; a 4000x3000 photo tagged ROTATE_90
            // comes back as {3000, 4000}.
            exifOrientation = imageBounds[0];
            imageBounds[0] = imageBounds[1];
            imageBounds[1] = exifOrientation;
        }
        return imageBounds;
    }


    public static int getExifOrientation(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (exifInterface == null) {
            return 0;
        }
        // The normal orientation is used when the tag is absent; 0 means the file could not be
        // read.
        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the dimensions without allocating pixels; a
     * failed decode leaves outWidth and outHeight at -1, which yields null.
     */
    public static int[] getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return (options.outWidth == -1 || options.outHeight == -1) ? null : new int[]{options.outWidth, options.outHeight};
    }
}
