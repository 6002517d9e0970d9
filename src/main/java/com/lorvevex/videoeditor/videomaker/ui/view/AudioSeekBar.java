/*
 * Range bar that takes its sizes from a lazily computed value and reports drags to one listener.
 * RangeThumbBar does the touch handling and drawing and calls the three drag hooks here. The
 * setters write the shared fields straight through without clamping, so callers must keep min ≤
 * max ≤ maxValue themselves.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Range bar of the extract-audio dialog: start and end of the audio to keep, plus the position
 * being played. Values are in the caller's units (milliseconds there).
 */
public class AudioSeekBar extends RangeThumbBar {

    public interface OnValueChangeListener {
        void onTrackingStart(float value);

        void onTrackingStop(float value);

        void onValueChanged(float minValue, float maxValue);

        void onValueChanging(float minValue, float maxValue);
    }

    /**
     * The value is computed on first use, which happens when the bar is first drawn or touched,
     * and is then reused for both the thumb radius and the track height.
     */
    private final Lazy<Float> topOffset = LazyKt.lazy(new AudioSeekBarTopOffset(this));
    private OnValueChangeListener listener;

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(float value) {
        maxValue = value;
        invalidate();
    }

    public void setCurrentMaxValue(float value) {
        currentMaxValue = value;
        invalidate();
    }

    public void setCurrentMinValue(float value) {
        currentMinValue = value;
        invalidate();
    }

    public void setGap(float value) {
        // No redraw is needed because the gap only limits later thumb moves.
        gap = value;
    }

    public void setProgressValue(float value) {
        progressValue = value;
        invalidate();
    }

    @Override
    float getThumbRadius() {
        return topOffset.getValue();
    }

    @Override
    float getTrackHeight() {
        return topOffset.getValue() / 2f;
    }

    @Override
    void onHandleDragStart(int target) {
        if (listener != null) {
            // The max thumb reports its value; the min thumb and the play position both report the
            // start value.
            listener.onTrackingStart(target == TARGET_MAX ? currentMaxValue : currentMinValue);
        }
    }

    @Override
    void onHandleDragging(int target) {
        // Moving the play position changes no range, so onValueChanging is not called for it.
        if (listener != null && target != TARGET_PROGRESS) {
            listener.onValueChanging(currentMinValue, currentMaxValue);
        }
    }

    @Override
    void onHandleDragEnd(int target) {
        if (listener == null) {
            return;
        }
        if (target != TARGET_PROGRESS) {
            listener.onValueChanged(currentMinValue, currentMaxValue);
        }
        // onValueChanged fires only for the two range thumbs, but onTrackingStop fires for every
        // handle, after onValueChanged.
        listener.onTrackingStop(target == TARGET_MAX ? currentMaxValue : currentMinValue);
    }
}
