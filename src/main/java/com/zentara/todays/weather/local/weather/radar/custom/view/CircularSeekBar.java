/*
 * Draws a semicircle: a faint full track, a coloured arc over the first progress/max of it, and a
 * round thumb at the arc's end. setMax and setProgress store the value and invalidate, so onDraw
 * recomputes the geometry from the current size and padding on each pass.
 */
package com.zentara.todays.weather.local.weather.radar.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle arc from left (0) over the top to right (max) with a round thumb at the progress:
 * the daylight arc from sunrise to sunset.
 */
public class CircularSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2dp in pixels, and the thumb radius is three times it: at density 3 the
        // stroke is 6px and the thumb 18px.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFEAD709);
        thumbPaint.setColor(0xFFEAD709);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumb = 3 * trackPaint.getStrokeWidth();
        float left = getPaddingLeft() + thumb;
        float right = getWidth() - getPaddingRight() - thumb;
        // The smaller of half the inset width and the height left after padding and the thumb
        // above and below, so arc and thumb both fit. At 300x100 with no padding and an 18px thumb
        // this is min(132, 64) = 64.
        float radius = Math.min((right - left) / 2, getHeight() - getPaddingTop() - getPaddingBottom() - 2 * thumb);
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = getPaddingTop() + thumb + radius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Drawing starts at 180 degrees (the left) and sweeps clockwise over the top, so progress
        // 50 of 100 sweeps 90 degrees, up to the top. A max of 0 gives no sweep instead of
        // dividing by zero.
        float sweep = max > 0 ? 180f * progress / max : 0;
        canvas.drawArc(oval, 180, 180, false, trackPaint);
        canvas.drawArc(oval, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        // The thumb centre is the point at 180 + sweep degrees; because y grows downward, sin is
        // negative over the upper half.
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), thumb, thumbPaint);
    }
}
