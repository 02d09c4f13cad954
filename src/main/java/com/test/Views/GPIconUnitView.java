package com.test.Views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.test.Utils.AppUtils;

/**
 * Text view whose typeface is always the shared icon font in AppUtils.appIconFont.
 */
public class GPIconUnitView extends AppCompatTextView {
	public GPIconUnitView(Context context) {
		super(context);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	public GPIconUnitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	public GPIconUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	private void applyTypeface() {
		// The font is loaded lazily once and then reused by every instance.
		if (AppUtils.appIconFont == null)
			AppUtils.loadAppIconFont();
		
		// Skipped in edit mode, so the layout preview keeps the default typeface.
		setTypeface(AppUtils.appIconFont);
	}
}
