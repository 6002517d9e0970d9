/*
 * Base bar that maps values between 0 and maxValue onto a track inset by the thumb radius. A touch
 * picks a handle on ACTION_DOWN, moves it on each ACTION_MOVE, and calls the subclass hooks on
 * start, on each move and on end. The subclass supplies the sizes and gets the drag events; the
 * value fields are shared with it directly.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Common part of AudioSeekBar and StickerSeekBar: a track of 0..max with a start and an end thumb
 * kept at least gap apart, and a play position between them. A touch takes the nearest handle and
 * moves it to the value under the finger.
 */
abstract class RangeThumbBar extends View {

    /**
     * TARGET_NONE means no handle is held. pickTarget never returns it, so it only marks the time
     * between gestures.
     */
    static final int TARGET_NONE = 0;
    static final int TARGET_MIN = 1;
    static final int TARGET_MAX = 2;
    static final int TARGET_PROGRESS = 3;

    protected float maxValue = 100f;
    protected float currentMinValue = 0f;
    protected float currentMaxValue = 100f;
    protected float gap = 0f;
    protected float progressValue = 0f;
    protected boolean progressEnabled = true;
    protected int target = TARGET_NONE;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RangeThumbBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        rangePaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.YELLOW);
    }

    /**
     * Radius of the thumbs in px; the track is inset by it on both sides.
     */
    abstract float getThumbRadius();

    /**
     * Height of the track line in px.
     */
    abstract float getTrackHeight();

    abstract void onHandleDragStart(int target);

    abstract void onHandleDragging(int target);

    abstract void onHandleDragEnd(int target);

    float valueToX(float value) {
        float pad = getThumbRadius();
        float span = getWidth() - 2 * pad;
        // For example, with width 440, radius 20, maxValue 100 and value 25, the span is 400 and
        // the result is 20 + 0.25 × 400 = 120. A maxValue of 0 or less puts every value at the
        // left end.
        return maxValue <= 0 ? pad : pad + value / maxValue * span;
    }

    float xToValue(float x) {
        float pad = getThumbRadius();
        float span = getWidth() - 2 * pad;
        if (span <= 0) {
            return 0f;
        }
        float value = (x - pad) / span * maxValue;
        // Touches past either end of the track give 0 or maxValue.
        return Math.max(0f, Math.min(maxValue, value));
    }

    /**
     * The handle nearest to x; the play position is a handle only when enabled.
     */
    int pickTarget(float x) {
        float toMin = Math.abs(x - valueToX(currentMinValue));
        float toMax = Math.abs(x - valueToX(currentMaxValue));
        // A tie goes to the min thumb. The play position must be strictly nearer than both thumbs
        // to win.
        int picked = toMin <= toMax ? TARGET_MIN : TARGET_MAX;
        float best = Math.min(toMin, toMax);
        if (progressEnabled && Math.abs(x - valueToX(progressValue)) < best) {
            picked = TARGET_PROGRESS;
        }
        return picked;
    }

    /**
     * Moves the handle to the value under x, inside the bounds the other handles leave it.
     */
    void moveTarget(int target, float x) {
        float value = xToValue(x);
        if (target == TARGET_MIN) {
            // The start value stays between 0 and max minus gap, and the play position is pushed
            // up to stay inside the range. For example, with max 60 and gap 10, dragging the start
            // to 55 gives 50, and a play position of 30 becomes 50.
            currentMinValue = Math.max(0f, Math.min(value, currentMaxValue - gap));
            progressValue = Math.max(progressValue, currentMinValue);
        } else if (target == TARGET_MAX) {
            // The end value stays between min plus gap and maxValue, and the play position is
            // pulled down to match.
            currentMaxValue = Math.min(maxValue, Math.max(value, currentMinValue + gap));
            progressValue = Math.min(progressValue, currentMaxValue);
        } else if (target == TARGET_PROGRESS) {
            progressValue = Math.max(currentMinValue, Math.min(value, currentMaxValue));
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = pickTarget(event.getX());
                // The parent is stopped from taking over the gesture, so a scrolling container
                // does not steal the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                onHandleDragStart(target);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (target != TARGET_NONE) {
                    moveTarget(target, event.getX());
                    onHandleDragging(target);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (target != TARGET_NONE) {
                    onHandleDragEnd(target);
                }
                // The target is reset on both up and cancel, so the next gesture starts clean.
                target = TARGET_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float half = getTrackHeight() / 2f;
        float radius = getThumbRadius();
        canvas.drawRect(radius, cy - half, getWidth() - radius, cy + half, trackPaint);
        float left = valueToX(currentMinValue);
        float right = valueToX(currentMaxValue);
        canvas.drawRect(left, cy - half, right, cy + half, rangePaint);
        canvas.drawCircle(left, cy, radius, thumbPaint);
        canvas.drawCircle(right, cy, radius, thumbPaint);
        if (progressEnabled) {
            float px = valueToX(progressValue);
            // The play position is drawn as a full-height bar as wide as the track is thick.
            canvas.drawRect(px - half, 0, px + half, getHeight(), progressPaint);
        }
    }
}
