/*
 * A seek bar whose value runs from 0 to maxValue over a track inset by half a thumb width at each
 * end. xToValue and valueToX convert between that track and values in both directions. Touches set
 * progress and report onSeeking while the finger is down and moving, then onSeekEnd once on
 * release or cancel. Paints and thumb size are kotlin Lazy values, built on the first getValue()
 * from onDraw or xToValue.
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

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Progress bar of the video preview: the played part in blue, the rest in white, and a thumb the
 * user drags to seek.
 */
public class SeekBarSlideshow extends View {

    public interface OnSeekListener {
        void onSeeking(float value);

        void onSeekEnd(float value);
    }

    private final Lazy<Paint> bluePaint = LazyKt.lazy(new SlideshowSeekBarBluePaint(this));
    private final Lazy<Paint> whitePaint = LazyKt.lazy(new SlideshowSeekBarWhitePaint(this));
    private final Lazy<Float> thumbWidth = LazyKt.lazy(new SlideshowThumbWidth(this));
    private final Lazy<Float> thumbHeight = LazyKt.lazy(new SlideshowThumbHeight(this));
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults: a 0..100 range with progress at the start.
     */
    private float maxValue = 100f;
    private float progress = 0f;
    private OnSeekListener listener;

    public SeekBarSlideshow(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * Progress is stored as given. valueToX caps anything above maxValue only when drawing.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Value under x, with the track inset by half a thumb on each side, clamped to 0..max.
     */
    float xToValue(float x) {
        float pad = thumbWidth.getValue() / 2f;
        float span = getWidth() - 2 * pad;
        if (span <= 0) {
            return 0f;
        }
        // With width 220 and thumb width 20, pad is 10 and span is 200, so x 110 gives (110 - 10)
        // / 200 * 100 = 50.
        return Math.max(0f, Math.min(maxValue, (x - pad) / span * maxValue));
    }

    private float valueToX(float value) {
        float pad = thumbWidth.getValue() / 2f;
        // This is the inverse of xToValue. A maxValue of zero or less puts every value at the left
        // pad instead of dividing by zero.
        return maxValue <= 0 ? pad : pad + Math.min(value, maxValue) / maxValue * (getWidth() - 2 * pad);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops scrolling parents from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The listener receives the clamped value stored by setProgress, not the raw x.
                setProgress(xToValue(event.getX()));
                if (listener != null) {
                    listener.onSeeking(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied once more before onSeekEnd, so the end report
                // matches where the finger lifted.
                setProgress(xToValue(event.getX()));
                if (listener != null) {
                    listener.onSeekEnd(progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float start = valueToX(0f);
        float end = valueToX(maxValue);
        float x = valueToX(progress);
        canvas.drawLine(x, cy, end, cy, whitePaint.getValue());
        // The white unplayed part runs from the thumb to the end and the blue played part from the
        // start to the thumb. The thumb is drawn after both so it covers their meeting point.
        canvas.drawLine(start, cy, x, cy, bluePaint.getValue());
        float halfW = thumbWidth.getValue() / 2f;
        float halfH = thumbHeight.getValue() / 2f;
        // A corner radius of half the thumb width rounds the thumb's short ends.
        canvas.drawRoundRect(x - halfW, cy - halfH, x + halfW, cy + halfH, halfW, halfW, thumbPaint);
    }
}
