package com.test.Views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.test.Utils.AppUtils;

/**
 * Text view whose typeface is always the shared font in AppUtils.norwesterFont.
 */
public class NorwestTextView extends AppCompatTextView {
	public NorwestTextView(Context context) {
		super(context);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	public NorwestTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	public NorwestTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	private void applyTypeface() {
		// Load the shared font only on first use; every later instance reuses it.
		if (AppUtils.norwesterFont == null)
			AppUtils.loadNorwesterFont();
		
		// Never reached in edit mode, so the layout preview keeps its default typeface.
		setTypeface(AppUtils.norwesterFont);
	}
}
