/*
 * Draws a filled or outlined circle centered in its bounds, taking color, alpha and filter from
 * one Paint. The radius is recomputed whenever the bounds change, so the circle follows the size
 * of the view it is set on.
 */
package com.xinlan.imageeditlibrary.editimage.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public CircleDrawable(int color) {
        this(color, Paint.Style.FILL);
    }

    public CircleDrawable(int color, Style style) {
        this(color, style, 0);
    }

    public CircleDrawable(int color, Style style, int strokeWidth) {
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        // The bounds are still empty at this point, so the usable radius comes later from
        // onBoundsChange.
        updateRadius(getBounds());
    }

    // keeps the stroke inside the bounds
    private void updateRadius(Rect bounds) {
        if (bounds == null) {
            return;
        }
        radius = Math.min(bounds.width(), bounds.height()) / 2.f;
        // A stroke is drawn centered on the circle's edge, so half its width is subtracted. For
        // example, 100x80 bounds with an 8 px stroke give 40 - 4 = 36.
        radius -= paint.getStrokeWidth() / 2.f;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateRadius(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
