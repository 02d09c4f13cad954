/*
 * Each constructor sets the typeface right after the superclass is built, passing the fixed asset
 * path to setCustomTypeFace, which loads each font file only once and shares it across instances.
 */
package com.test.Views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view whose typeface is always the ballobhai font from the assets.
 */
public class BaloBhaiTextView extends CustomTextUnitView {
	private static final String FONT_PATH = "fonts/ballobhai.ttf";

	public BaloBhaiTextView(Context context) {
		super(context);
		setCustomTypeFace(FONT_PATH);
	}

	public BaloBhaiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace(FONT_PATH);
	}

	public BaloBhaiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setCustomTypeFace(FONT_PATH);
	}
}
