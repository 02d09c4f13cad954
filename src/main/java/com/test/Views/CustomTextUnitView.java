package com.test.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Text view whose typeface is set from a font file in the assets, e.g. "fonts/Roboto-Regular.ttf".
 * Each font file is loaded once and shared by every instance.
 */
public class CustomTextUnitView extends AppCompatTextView {
	/**
	 * Shared by all instances and never emptied; one Typeface per asset path.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<>();

	public CustomTextUnitView(Context context) {
		super(context);
	}

	public CustomTextUnitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setCustomTypeFace(String assetPath) {
		// Skipped in edit mode, so the layout preview keeps the default typeface.
		if (isInEditMode() || assetPath == null)
			return;
		Typeface typeface;
		// Locked so two threads cannot both load the same font; loading inside the lock happens at
		// most once per path.
		synchronized (typefaces) {
			typeface = typefaces.get(assetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
				typefaces.put(assetPath, typeface);
			}
		}
		setTypeface(typeface);
	}
}
