package com.test.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.test.Utils.AppUtils;

/**
 * TextView whose typeface is always the shared icon font in AppUtils.musicIconFont.
 */
public class IconUnitView extends TextView {
	public IconUnitView(Context context) {
		super(context);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	public IconUnitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	public IconUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Don't run this in Edit Mode.

		if (!isInEditMode())
			applyTypeface();
	}
	
	private void applyTypeface() {
		// Load the shared font only on first use; later views reuse the same instance.
		if (AppUtils.musicIconFont == null)
			AppUtils.loadMusicIconFont();
		
		// Never reached in edit mode, where the preview shows the default typeface.
		setTypeface(AppUtils.musicIconFont);
	}
}
