/*
 * checked holds the logical state, while fraction (0 to 1) drives onDraw. setChecked jumps
 * fraction straight to its end value, and animateChecked runs a ValueAnimator from the current
 * fraction toward the target. A new animation or setChecked cancels the running one first, and the
 * cancelled flag in its listener keeps a cancelled run from reverting or reporting completion.
 * With revert set, the end of the first run starts a second run back to the state held before the
 * call, and only that second run's end calls the completion listener. onDraw grows a coloured
 * circle and the mark together with fraction.
 */
package com.test.Views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check box that draws a tick, or a cross after setIsCross(true). A tap toggles it while
 * enabled. animateChecked(checked, revert) draws the mark in (or out) and, when revert is set,
 * back to the previous state afterwards; the completion listener runs at the very end.
 */
public class SmoothCheckBox extends View implements View.OnClickListener {

	public interface OnAnimationCompleteListener {
		void onAnimationComplete();
	}

	private static final long DURATION = 300;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private boolean checked;
	private boolean isCross;
	/** 0 shows nothing, 1 the full mark. */
	private float fraction;
	private ValueAnimator animator;
	private OnAnimationCompleteListener onAnimationCompleteListener;

	public SmoothCheckBox(Context context) {
		super(context);
		init();
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		circlePaint.setStyle(Paint.Style.FILL);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeCap(Paint.Cap.ROUND);
		markPaint.setStrokeJoin(Paint.Join.ROUND);
		markPaint.setColor(Color.WHITE);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while disabled; an enabled tap toggles with animation and reports
		// completion when it ends.
		if (isEnabled())
			animateChecked(!checked, false);
	}

	public void setIsCross(boolean isCross) {
		this.isCross = isCross;
		invalidate();
	}

	public boolean isCross() {
		return isCross;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		cancelAnimation();
		this.checked = checked;
		// No animation: the mark is shown in full or hidden at once.
		fraction = checked ? 1f : 0f;
		invalidate();
	}

	public void setOnAnimationCompleteListener(OnAnimationCompleteListener listener) {
		onAnimationCompleteListener = listener;
	}

	public void animateChecked(boolean checked, final boolean revert) {
		cancelAnimation();
		// Saved before it is overwritten, for the revert run to return to.
		final boolean previous = this.checked;
		this.checked = checked;
		// Starting from the current fraction lets a reversed tap mid-animation continue from where
		// the mark is instead of jumping.
		animator = ValueAnimator.ofFloat(fraction, checked ? 1f : 0f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				// ValueAnimator calls onAnimationEnd after onAnimationCancel, so this flag stops a
				// cancelled run from reverting or calling the listener.
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) return;
				if (revert) {
					animateChecked(previous, false);
				} else if (onAnimationCompleteListener != null) {
					onAnimationCompleteListener.onAnimationComplete();
				}
			}
		});
		animator.start();
	}

	private void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// At fraction 0 nothing is drawn, not even the circle.
		if (size <= 0 || fraction <= 0f) return;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// One fill colour for a cross and another for a tick; setAlpha then overrides their alpha
		// with the fraction, for example 0.5 gives 127.
		circlePaint.setColor(isCross ? 0xFFE53935 : 0xFF43A047);
		circlePaint.setAlpha((int) (255 * fraction));
		canvas.drawCircle(cx, cy, size / 2f * fraction, circlePaint);
		// The stroke width and the mark's points scale with the smaller side, so the mark fits any
		// size.
		markPaint.setStrokeWidth(size / 12f);
		path.reset();
		float u = size / 2f;
		if (isCross) {
			// Both diagonals grow outward from the centre; at fraction 1 they reach 0.4 of the
			// radius in each direction.
			float d = u * 0.4f * fraction;
			path.moveTo(cx - d, cy - d);
			path.lineTo(cx + d, cy + d);
			path.moveTo(cx + d, cy - d);
			path.lineTo(cx - d, cy + d);
		} else {
			// The short stroke comes first, then the long one, both growing with the fraction.
			float x0 = cx - u * 0.45f, y0 = cy;
			float x1 = cx - u * 0.1f, y1 = cy + u * 0.35f;
			float x2 = cx + u * 0.5f, y2 = cy - u * 0.3f;
			// The first half of the fraction draws the short stroke and the second half the long
			// one.
			float first = Math.min(1f, fraction * 2f);
			path.moveTo(x0, y0);
			path.lineTo(x0 + (x1 - x0) * first, y0 + (y1 - y0) * first);
			if (fraction > 0.5f) {
				// Example: fraction 0.75 gives first = 1, so the short stroke is complete, and
				// second = 0.5, so the long stroke is half drawn.
				float second = (fraction - 0.5f) * 2f;
				path.lineTo(x1 + (x2 - x1) * second, y1 + (y2 - y1) * second);
			}
		}
		canvas.drawPath(path, markPaint);
	}
}
