/*
 * A horizontal ruler that turns a touch position into a whole value from 0 to 100. Touches and
 * drags set that value, redraw the view and tell the listener. onDraw then places ticks and the
 * marker with the same width-per-unit scale that xToValue uses.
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
 * Ruler of 0..100 across its width, with a tick every unit and a marker at the current value;
 * touching or dragging sets the value under the finger and reports it.
 */
public class RulerView extends View {

    public interface OnRulerValueListener {
        void onRulerValue(int value);
    }

    private static final int MAX_VALUE = 100;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at the maximum, so the marker sits at the right edge until the first touch.
     */
    private int value = MAX_VALUE;
    private OnRulerValueListener listener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.GRAY);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(3f);
    }

    public void setOnCurrentRulerListener(OnRulerValueListener listener) {
        this.listener = listener;
    }

    int xToValue(float x) {
        if (getWidth() <= 0) {
            return 0;
        }
        // The position is scaled to width and rounded, then clamped. With width 400, x 123 gives
        // 30.75, which rounds to 31. A finger dragged past either edge gives 0 or 100.
        return Math.max(0, Math.min(MAX_VALUE, Math.round(x * MAX_VALUE / getWidth())));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int newValue = xToValue(event.getX());
            // The listener fires only when the whole-number value changes, so small moves within
            // one unit report nothing.
            if (newValue != value) {
                value = newValue;
                invalidate();
                if (listener != null) {
                    listener.onRulerValue(value);
                }
            }
            // Returning true for ACTION_DOWN is what keeps the following ACTION_MOVE events coming
            // to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 400 the step is 4 px, and the loop draws 101 ticks from x 0 to x 400
        // inclusive.
        float step = getWidth() * 1f / MAX_VALUE;
        int height = getHeight();
        for (int i = 0; i <= MAX_VALUE; i++) {
            // Ticks grow up from the bottom edge: every tenth is half the height, every fifth a
            // third, and the rest a fifth.
            float tick = i % 10 == 0 ? height / 2f : (i % 5 == 0 ? height / 3f : height / 5f);
            canvas.drawLine(i * step, height, i * step, height - tick, tickPaint);
        }
        canvas.drawLine(value * step, 0, value * step, height, markerPaint);
    }
}
