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

/**
 * The static block reads the application context when the class first loads, so
 * AnalyticsApplication.appContext must already be set.
 */
public class GeneralUtils {
    private static float density = 1.0f;
    public static DisplayMetrics metrics = new DisplayMetrics();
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
     * Rounded whole percent of j over j2, 0 when either is zero or negative; e.g. 1 of 3 gives
     * 33.33 + 0.5 → 33.
     */
    public static int percent(long j, long j2) {
        return (j <= 0 || j2 <= 0) ? 0 : (int) (((((double) j) / ((double) j2)) * 100.0d) + 0.5d);
    }

    /**
     * i is fill colour, i2 corner radius, i3 stroke width and i4 stroke colour; the stroke is
     * skipped only when width and colour are both 0.
     */
    public static GradientDrawable roundedRect(int i, int i2, int i3, int i4) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius((float) i2);
        if (i4 == 0 && i3 == 0) {
            return gradientDrawable;
        }
        gradientDrawable.setStroke(i3, i4);
        return gradientDrawable;
    }

    public static String getString2(int i) {
        return FragmentNavigator.getContext().getString(i);
    }

    /**
     * Short count with one decimal and a unit, e.g. 1500 → "1.5k", 2,300,000 → "2.3M"; under 1000
     * it is the plain number.
     */
    public static String formatCount(long j) {
        // Long.MIN_VALUE cannot be negated, so it is moved up by one first and formatted as a near
        // value.
        if (j == Long.MIN_VALUE) {
            return formatCount(Long.MIN_VALUE + 1);
        }
        if (j < 0) {
            return "-" + formatCount(-j);
        } else if (j < 1000) {
            return Long.toString(j);
        } else {
            Map.Entry<Long, String> floorEntry = suffixes.floorEntry(Long.valueOf(j));
            Long l = floorEntry.getKey();
            String str = floorEntry.getValue();
            // The float division rounds very large counts, and the decimal separator follows the
            // device locale.
            return String.format(Locale.getDefault(), "%.1f%s", new Object[]{Float.valueOf(((float) j) / ((float) l.longValue())), str});
        }
    }

    public static void toggleKeyboard() {
        if (FragmentNavigator.getContext() != null) {
            ((InputMethodManager) FragmentNavigator.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * i is the compression quality; the stream is not closed if compress or flush throws.
     */
    public static void saveBitmap(Bitmap bitmap, String str, Bitmap.CompressFormat compressFormat, int i) throws IOException {
        File file = new File(str);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        bitmap.compress(compressFormat, i, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
    }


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
     * A delay of 0 posts at once; any other value is a delay in milliseconds on the main thread.
     */
    public static void runOnMainDelayed(Runnable runnable, long j) {
        if (j == 0) {
            AnalyticsApplication.mainHandler.post(runnable);
        } else {
            AnalyticsApplication.mainHandler.postDelayed(runnable, j);
        }
    }

    /**
     * Only png, jpg and jpeg endings are measured; videos, other types and empty paths give null.
     */
    public static int[] getImageSize(final String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (!str.endsWith(".mp4") && !str.endsWith(".avi")) {
            if (str.endsWith(".mov")) {
                return null;
            }
            if (str.endsWith("png") || str.endsWith("jpg") || str.endsWith("jpeg")) {
                return getOrientedImageSize(str);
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
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    public static boolean copyToClipboard(String str) {
        String str2 = "";
        if (str == null) {
            str = str2;
        }
        boolean success;
        try {
            ((ClipboardManager) FragmentNavigator.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard message", str2 + str));

            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public static void updateDisplayMetrics() {
        WindowManager windowManager = (WindowManager) AnalyticsApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                defaultDisplay.getMetrics(metrics);
            }
        }
    }

    public static void showSoftInput2(View view) {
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
    public static int[] getOrientedImageSize(String str) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(str);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (exifInterface == null) {
            return null;
        }
        int[] imageBounds = getImageBounds(str);
        int exifOrientation = getExifOrientation(str);
        // imageBounds is null when the file cannot be decoded, and then there is nothing to swap.
        if (imageBounds != null && (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)) {
            exifOrientation = imageBounds[0];
            imageBounds[0] = imageBounds[1];
            imageBounds[1] = exifOrientation;
        }
        return imageBounds;
    }


    public static int getExifOrientation(String str) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(str);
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

    public static int[] getImageBounds(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        // A size of -1 means the file could not be decoded; only the header is read, no pixels.
        return (options.outWidth == -1 || options.outHeight == -1) ? null : new int[]{options.outWidth, options.outHeight};
    }
}
