package com.test.Views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clap button of a short: a glyph of the app's icon font, like every GPIconUnitView.
 */
public class ClapUnitVIew extends GPIconUnitView {
	/**
	 * Adds nothing of its own; each constructor only passes its arguments on to GPIconUnitView.
	 */
	public ClapUnitVIew(Context context) {
		super(context);
	}

	public ClapUnitVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClapUnitVIew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
