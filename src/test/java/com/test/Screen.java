package com.test;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** What an activity shows: the visible views with their ids and texts, and a picture of them. */
public class Screen {

    /** One line per visible view: its class, id and text, indented by depth. */
    public static String dump(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // A view that is off screen is skipped together with all of its children.
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // Plain leaf views with neither an id nor text print no line. Groups always print one, so
        // the depth stays readable.
        if (id != null || (text != null && text.length() > 0) || view instanceof ViewGroup) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                // Newlines are escaped, so each view stays on a single line.
                out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Shown and at least partly inside the window (a closed drawer or a pager's next page is not). */
    static boolean onScreen(View view) {
        // getGlobalVisibleRect is false when the view is clipped away entirely.
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // Ids made at runtime have no resource entry, and such views are treated as having no
            // id.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Whether a shown view (in a shown parent) has a text containing the given one. */
    public static boolean shows(View view, String text) {
        // Both GONE and INVISIBLE hide the whole subtree. The check ignores whether the view lies
        // inside the window, and the match is case-sensitive.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws the window into a PNG file (pixels only appear under Robolectric's native graphics). */
    public static Bitmap writePng(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must already be laid out, because a bitmap of zero width or height cannot be
        // created.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The file is closed even when compressing throws.
            out.close();
        }
        return bitmap;
    }
}
