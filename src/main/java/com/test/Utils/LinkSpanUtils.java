package com.test.Utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Makes ranges of a TextView's text tappable links. A tap reports SUCCESS and the link's url to
 * the given callback.
 */
public class LinkSpanUtils {

    /** Matches web addresses in plain text. */
    public static final Pattern webUrlPattern = Patterns.WEB_URL;

    /** A link in the text view's own link colour. */
    public static void setClickableLink(TextView textView, String url, int start, int end, ResultCallback callback) {
        // getDefaultColor takes the colour of the default state only; pressed or other states do
        // not change the link.
        addLinkSpan(textView, url, start, end, callback, textView.getLinkTextColors().getDefaultColor());
    }

    /** A link in the given colour, not underlined. Ranges outside the text are ignored. */
    public static void addLinkSpan(TextView textView, final String url, int start, int end,
                                   final ResultCallback callback, final int linkColor) {
        CharSequence text = textView.getText();
        // start is inclusive and end exclusive. For "hello" (length 5), 0..5 is valid, while 0..6
        // or 3..3 is ignored.
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return;
        }
        // Text that is already Spannable is marked in place and keeps its existing spans.
        // Otherwise a Spannable copy is made and set back below.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.onResult(AppUtils.LoadState.SUCCESS, url);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(linkColor);
                paint.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) {
            textView.setText(spannable);
        }
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
