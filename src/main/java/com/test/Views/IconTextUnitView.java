/*
 * Builds, in code, a horizontally centered row of an icon view followed by a text label, both
 * white, with the label in a custom bold font; setIconAndText fills the pair and setColor recolors
 * both.
 */
package com.test.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.test.Utils.AppUtils;

public class IconTextUnitView extends FrameLayout {
    GPIconUnitView icon;
    CustomTextUnitView label;

    public IconTextUnitView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        icon = new GPIconUnitView(context);
        label = new CustomTextUnitView(context);

        icon.setTextColor(Color.WHITE);
        label.setTextColor(Color.WHITE);

        icon.setTextSize(13);
        label.setTextSize(15);

        label.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a right margin of 8 dp, converted to pixels, keeps the label off the icon.
        params.setMargins(0, 0, AppUtils.dpToPxFromApp(8), 0);
        icon.setLayoutParams(params);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(icon);
        layout.addView(label);
        layout.setGravity(Gravity.CENTER);
        addView(layout);
    }

    public void setIconAndText(int icon, String text) {
        this.icon.setText(icon);
        this.label.setText(text);
    }

    /**
     * Replaces the white set in the constructor for both views at once, so icon and label stay the
     * same color.
     */
    public void setColor(int color) {
        icon.setTextColor(color);
        label.setTextColor(color);
    }
}
