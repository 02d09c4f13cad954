/*
 * A text view that stands in for a missing user picture: it shows up to two upper-case initials
 * from a name, centered in white 12 sp text, on one of four rounded colored backgrounds picked
 * from the initials.
 */
package com.test.Views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.baby.android.R;

public class UserImageTextUnitView extends AppCompatTextView {

    public UserImageTextUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public UserImageTextUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    /**
     * Trims, splits on single spaces and takes the first letter of at most the first two tokens;
     * null or blank names give A. For example, xy cd ef gives XC, while xy and cd separated by two
     * spaces split into xy, an empty token and cd, so only X results.
     */
    private String initialsOf(String name) {
        if (!TextUtils.isEmpty(name)) {
            name = name.trim();
        }
        if (TextUtils.isEmpty(name)) {
            return "A";
        }

        String initials = "";
        String[] nameTokens = name.split(" ");

        if (nameTokens.length > 0) {
            for (int i = 0; i < nameTokens.length && i < 2; i++) {
                if (nameTokens[i].length() > 0) {
                    initials += ("" + nameTokens[i].charAt(0)).toUpperCase();
                }
            }
        }
        return initials;
    }

    public void applyStyle() {
        setGravity(Gravity.CENTER);
        setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        setTextSize(12);
    }

    public void setName(String name) {
        String initials = initialsOf(name);
        // Derived from the initials' hash, so the same initials always get the same background.
        int index = initials.hashCode() % 4;
        int[] colorIds = new int[] {
                R.drawable.rounded_pink_bg,
                R.drawable.rounded_green_bg,
                R.drawable.rounded_yellow_bg,
                R.drawable.rounded_purple_bg
        };

        setBackgroundResource(colorIds[index]);
        setText(initials);
    }
}
