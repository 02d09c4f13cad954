/*
 * Pinch, drag and double-tap gestures all change one scale and one translation, which zoomTo and
 * onScroll update and applyTransform clamps and folds into a matrix. onDraw applies that matrix to
 * the canvas before the drawee draws, so the zoom is a drawing transform laid over the hierarchy's
 * fit. The scale stays between 1 and MAX_SCALE, and the translation is kept so the scaled image
 * covers the view. onTouchEvent feeds every event to both detectors. While zoomed or with more
 * than one finger down, it also asks the parent not to intercept.
 */
package com.test.Utils.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that fits the whole image and lets the user zoom it: pinch to zoom between
 * 1x and 4x, drag to move a zoomed image, double tap to zoom in or back out. While zoomed it keeps
 * the touches, so a parent pager does not turn the page.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Scale followed by translation, rebuilt by applyTransform from the three fields below; in the
     * shown code, only onDraw reads it.
     */
    private final Matrix transform = new Matrix();
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The hierarchy fits the image once; the zoom matrix is drawn on top of that fit, so scale
        // 1 shows the whole image.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so it is
                // multiplied into the current scale: 1.5 at scale 2 asks for 3, which zoomTo then
                // clamps to 1..4.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes onTouchEvent report the down as handled, so the view
                // keeps receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 there is nothing to pan, so the scroll is reported as unhandled.
                if (scale <= 1f) return false;
                // distanceX is the old position minus the new one, so it is subtracted to move the
                // image with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                applyTransform();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to 1; at 1 it zooms to 2x about the tapped point.
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Scales about the focus point, so the point under the fingers stays in place. */
    private void zoomTo(float newScale, float focusX, float focusY) {
        // The scale is clamped first, so the factor below matches the scale actually applied.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float factor = newScale / scale;
        // Example: at scale 1 with no translation, zooming to 2 about x=500 gives factor 2 and
        // translateX = 500 - 500*2 = -500, so the image point at 500 is drawn at 500*2 - 500 = 500
        // again.
        translateX = focusX - (focusX - translateX) * factor;
        translateY = focusY - (focusY - translateY) * factor;
        scale = newScale;
        applyTransform();
    }

    /** Keeps the zoomed image over the whole view: no edge may move inside it. */
    private void applyTransform() {
        // With width 1000 and scale 2, minX is -1000, so translateX stays within -1000..0 and no
        // image edge comes inside the view; at scale 1 both bounds are 0.
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        translateX = Math.max(minX, Math.min(0f, translateX));
        translateY = Math.max(minY, Math.min(0f, translateY));
        transform.setScale(scale, scale);
        transform.postTranslate(translateX, translateY);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (getParent() != null) {
            // Passing false when not zoomed and single-fingered lets the parent take the touch
            // again.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clamp bounds depend on getWidth and getHeight, so the translation is re-clamped to
        // the new size.
        applyTransform();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix applies only between save and restore, so later drawing on the same canvas is
        // not transformed.
        int count = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
