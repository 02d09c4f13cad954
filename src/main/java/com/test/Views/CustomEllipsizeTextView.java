/*
 * setPostText stores the text, shows it in full and flags it for cutting. The next onLayout clears
 * the flag and posts ellipsize, which runs after layout so getLayout reflects the full text.
 * ellipsize acts only when the text has more lines than getMaxLines. It then replaces the text
 * with a cut copy followed by a clickable "more" span. setOriginalText clears the flag, so no cut
 * happens.
 */
package com.test.Views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.test.Utils.ActionCallback;

/**
 * Text view for post text. setPostText cuts text that runs past the max lines and ends it with a
 * "more" link, whose tap reports onSuccess to the more-click action; setOriginalText shows the
 * text in full.
 */
public class CustomEllipsizeTextView extends AppCompatTextView {
	private static final String ELLIPSIS = "... ";
	private static final String MORE = "more";

	private CharSequence postText;
	private boolean ellipsizePending;
	private ActionCallback onMoreClickAction;

	public CustomEllipsizeTextView(Context context) {
		super(context);
	}

	public CustomEllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setPostText(CharSequence text) {
		postText = text == null ? "" : text;
		ellipsizePending = true;
		setText(postText);
		// Forces a layout pass, so onLayout runs and the cut happens even when the view's size
		// does not change.
		requestLayout();
	}

	public void setOriginalText(CharSequence text) {
		postText = text == null ? "" : text;
		ellipsizePending = false;
		setText(postText);
	}

	public void setOnMoreClickAction(ActionCallback action) {
		onMoreClickAction = action;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (ellipsizePending) {
			// The flag is cleared before posting, so the cut runs once per setPostText and the
			// setText inside ellipsize does not trigger another.
			ellipsizePending = false;
			post(new Runnable() {
				@Override
				public void run() {
					ellipsize();
				}
			});
		}
	}

	private void ellipsize() {
		Layout layout = getLayout();
		int maxLines = getMaxLines();
		// Does nothing when there is no layout yet or the text already fits within the max lines.
		if (layout == null || postText == null || maxLines <= 0 || layout.getLineCount() <= maxLines)
			return;
		// The end offset of the last line allowed to show.
		int end = layout.getLineEnd(maxLines - 1);
		// Room for the ellipsis and the link on the last shown line.
		int cut = Math.max(layout.getLineStart(maxLines - 1), end - ELLIPSIS.length() - MORE.length() - 1);
		// Example: a last line spanning offsets 80..120 gives cut = max(80, 120 - 4 - 4 - 1) =
		// 111; the min keeps the cut inside the text.
		cut = Math.min(cut, postText.length());
		SpannableStringBuilder builder = new SpannableStringBuilder(postText.subSequence(0, cut));
		builder.append(ELLIPSIS);
		int start = builder.length();
		builder.append(MORE);
		builder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (onMoreClickAction != null)
					onMoreClickAction.onSuccess();
			}
		}, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what routes taps on the text to the ClickableSpan.
		setMovementMethod(LinkMovementMethod.getInstance());
		setText(builder);
	}
}
