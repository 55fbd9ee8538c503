/*
 * Draws a track and a round thumb, and moves the thumb with a horizontal drag. The drag distance
 * is kept in offset and clamped between zero and the free track length. On release it either snaps
 * to the end and calls the listener, or resets through init. Sizes come from the view's current
 * bounds minus its padding, so the thumb is as tall as the inner height.
 */
package com.zentara.todays.weather.local.weather.radar.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round thumb on a rounded track. Dragging the thumb to the right end tells
 * the OnUnlockListener; letting go earlier puts the thumb back at the start.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener onUnlockListener;
    /** Distance the thumb has been dragged from its start, in px. */
    private float offset;
    /**
     * The touch x minus the offset at touch-down, so later moves add to the current position
     * instead of jumping.
     */
    private float downX;
    private boolean dragging;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x55FFFFFF);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    /** Puts the thumb back at the start. */
    public void init() {
        offset = 0;
        dragging = false;
        invalidate();
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.onUnlockListener = listener;
    }

    private float getThumbRadius() {
        // Half the inner height; e.g. height 60 with no padding gives r = 30.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float getMaxOffset() {
        // Track length left for the thumb; e.g. width 300 and r = 30 give 240. It is zero when the
        // view is narrower than the thumb.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getThumbRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getThumbRadius();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(track, r, r, trackPaint);
        // Drawn at 85% of the radius, so the thumb sits inside the track's rounded ends.
        canvas.drawCircle(getPaddingLeft() + r + offset, getPaddingTop() + r, r * 0.85f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = event.getX() <= getPaddingLeft() + 2 * getThumbRadius() + offset;
                downX = event.getX() - offset;
                if (dragging && getParent() != null) {
                    // Stops a parent pager from taking over a horizontal slide once it has started
                    // on the thumb.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Clamps to [0, max]; e.g. with max 240, a drag to x − downX = 260 stops at
                    // 240.
                    offset = Math.max(0, Math.min(getMaxOffset(), event.getX() - downX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // Unlocks at 90% of the travel, e.g. offset 216 or more of 240. The max > 0 test
                // matters because a zero-width track would otherwise unlock on a plain tap, since
                // 0 ≥ 0.
                if (dragging && getMaxOffset() > 0 && offset >= getMaxOffset() * 0.9f) {
                    offset = getMaxOffset();
                    invalidate();
                    dragging = false;
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                    return true;
                }
                init();
                return true;
            case MotionEvent.ACTION_CANCEL:
                init();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
