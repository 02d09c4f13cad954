/*
 * setProgress clamps the value into 0..100 and onDraw turns it into a sweep angle. onDraw draws a
 * faint full ring, then a white arc starting at the top, then the thumb at the arc's end. Each
 * setter invalidates, so a new value shows on the next draw.
 */
package com.test.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100, with an optional
 * round thumb at the end of the filled arc.
 */
public class CircularSeekBar extends View {
	private static final float MAX_PROGRESS = 100f;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress;
	private boolean showSeekThumb = true;

	public CircularSeekBar(Context context) {
		super(context);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// A 4dp stroke converted to pixels; the ring and the arc share this width, and onDraw
		// derives the thumb radius from it.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		// A low-alpha white, so the unfilled part of the ring stays faint beneath the opaque white
		// arc.
		ringPaint.setColor(0x33FFFFFF);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.WHITE);
		thumbPaint.setStyle(Paint.Style.FILL);
		thumbPaint.setColor(Color.WHITE);
	}

	/** Progress out of 100; values outside 0..100 are clamped. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public void setShowSeekThumb(boolean show) {
		showSeekThumb = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = progressPaint.getStrokeWidth();
		float thumbRadius = stroke * 1.5f;
		// The ring is inset by the thumb radius so the thumb is not clipped at the view's edge.
		float inset = thumbRadius + getPaddingLeft();
		// The ring sits in the top-left square whose side is the smaller dimension; if that square
		// cannot hold the inset on both sides, nothing is drawn.
		float size = Math.min(getWidth(), getHeight());
		if (size <= 2 * inset) return;
		bounds.set(inset, inset, size - inset, size - inset);
		canvas.drawOval(bounds, ringPaint);
		// Example: progress 25 gives a 90 degree sweep from -90 (the top) round to the right-hand
		// side.
		float sweep = 360f * progress / MAX_PROGRESS;
		canvas.drawArc(bounds, -90f, sweep, false, progressPaint);
		if (showSeekThumb) {
			// The arc's end angle in radians; for progress 25 it is 0, so the thumb lands at
			// centerX + radius, the right edge of the ring.
			double angle = Math.toRadians(sweep - 90f);
			float radius = bounds.width() / 2f;
			float x = (float) (bounds.centerX() + radius * Math.cos(angle));
			float y = (float) (bounds.centerY() + radius * Math.sin(angle));
			canvas.drawCircle(x, y, thumbRadius, thumbPaint);
		}
	}
}
