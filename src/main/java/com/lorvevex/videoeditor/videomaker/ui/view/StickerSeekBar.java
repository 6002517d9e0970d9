/*
 * The trim bar's subclass of RangeThumbBar. It stores range, gap and progress in the base class's
 * fields and supplies the thumb radius and track height from lazily built sizes. It turns the base
 * class's drag callbacks into listener calls. Callbacks for TARGET_PROGRESS become progress
 * events, and every other target becomes a start/end range event carrying both current bounds.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Trim bar of the trim screen: start and end of the kept part, and the play position, which the
 * user can drag when progress is enabled.
 */
public class StickerSeekBar extends RangeThumbBar {

    public interface OnValueChangeListener {
        void onChangingProgress(float value);

        void onChangedProgress(float value);

        void onValueChanged(float start, float end);

        void onValueChanging(float start, float end);
    }

    private final Lazy<Float> lineSize = LazyKt.lazy(new StickerSeekBarSize(this));
    private final Lazy<Float> thumbRadius = LazyKt.lazy(new StickerThumbRadius(this));
    private OnValueChangeListener listener;

    public StickerSeekBar(Context context, AttributeSet attrs) {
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

    /**
     * Unlike the other setters, this one does not request a redraw.
     */
    public void setGap(float value) {
        gap = value;
    }

    public void setProgress(float value) {
        progressValue = value;
        invalidate();
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        invalidate();
    }

    @Override
    float getThumbRadius() {
        // The lazy size is computed on the first call and reused afterwards.
        return thumbRadius.getValue();
    }

    @Override
    float getTrackHeight() {
        return lineSize.getValue();
    }

    @Override
    void onHandleDragStart(int target) {
        // Only a progress drag is reported at its start. A range drag reports nothing until it
        // moves.
        if (listener != null && target == TARGET_PROGRESS) {
            listener.onChangingProgress(progressValue);
        }
    }

    @Override
    void onHandleDragging(int target) {
        if (listener == null) {
            return;
        }
        if (target == TARGET_PROGRESS) {
            listener.onChangingProgress(progressValue);
        } else {
            // Any target other than TARGET_PROGRESS counts as a range handle, and both bounds are
            // sent whichever one moved.
            listener.onValueChanging(currentMinValue, currentMaxValue);
        }
    }

    @Override
    void onHandleDragEnd(int target) {
        if (listener == null) {
            return;
        }
        if (target == TARGET_PROGRESS) {
            listener.onChangedProgress(progressValue);
        } else {
            // Sends the final start and end once the range handle is released.
            listener.onValueChanged(currentMinValue, currentMaxValue);
        }
    }
}
