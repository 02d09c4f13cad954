package com.test.Utils.text;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Tidies text from the server before it is shown or sent: trims it, drops the given unwanted
 * characters and runs of blank lines, and capitalises names and titles. Also derives cache keys
 * and base paths from media URLs. Null text becomes "".
 */
public class TextFormatter {

    /**
     * Only trims and thins blank lines; no character is dropped.
     */
    public static String format(String text) {
        return format(text, null);
    }

    /** Drops every character of {@code remove} from the text (NUL characters included). */
    public static String format(String text, char[] remove) {
        if (text == null) return "";
        // Characters are dropped before the trim, so a removed character no longer shields
        // whitespace from it. Three or more line breaks with only blanks between collapse to two:
        // "a\n\n\nb" gives "a\n\nb".
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (remove == null || !contains(remove, c)) {
                builder.append(c);
            }
        }
        // At most one blank line in a row.
        return builder.toString().trim().replaceAll("\\n\\s*\\n(\\s*\\n)+", "\n\n");
    }

    public static String formatText(String text, char[] remove) {
        return format(text, remove);
    }

    /** Each word starts with a capital letter, e.g. "riya sharma" becomes "Riya Sharma". */
    public static String formatName(String name) {
        // Whitespace runs become one space first, so a capital follows every single space. Only
        // the first letter changes: "mcDONALD" gives "McDONALD".
        String text = format(name).replaceAll("\\s+", " ");
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = c == ' ';
        }
        return builder.toString();
    }

    /** The first letter is a capital; the rest stays as written. */
    public static String formatTitle(String title) {
        String text = format(title);
        if (text.isEmpty()) return text;
        // Uppercasing uses the device locale, unlike formatName, so the first letter can depend on
        // the language setting.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The URL without its file extension, with the given suffix in its place. */
    public static String keyFor(String url, String suffix) {
        // A null suffix adds nothing; an empty url gives just the suffix.
        if (url == null) return null;
        return basePath(url) + (suffix == null ? "" : suffix);
    }

    /** The path without the extension of its last segment: ".../video.mp4" gives ".../video". */
    public static String basePath(String path) {
        // Only a dot after the last slash counts: "a.b/c" stays as it is, and "a/v.mp4?t=1" gives
        // "a/v".
        if (TextUtils.isEmpty(path)) return path;
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(0, dot) : path;
    }

    private static boolean contains(char[] chars, char c) {
        for (char each : chars) {
            if (each == c) return true;
        }
        return false;
    }
}
