// Stand-in for com.github.shchurov.horizontalwheelview.HorizontalWheelView (0.9.x, not served): a small working wheel view.
package com.github.shchurov.horizontalwheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A horizontal wheel that holds a rotation angle in radians (2π is one turn). Dragging to the left
 * turns it forward (half a turn per view width), a fling lets it run on and settle, and every
 * change of the angle, also one made by a setter, is reported to the listener.
 */
public class HorizontalWheelView extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final int MARKS_PER_TURN = 40;
    private static final float MIN_FLING_VELOCITY = 300f;

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private double angle;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastX;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        cursorPaint.setColor(Color.parseColor("#2196F3"));
        cursorPaint.setStrokeWidth(3 * density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDegreesAngle(double degrees) {
        setRadiansAngle(Math.toRadians(degrees));
    }

    private void setRadiansAngle(double radians) {
        angle = radians;
        invalidate();
        if (listener != null) {
            listener.onRotationChanged(angle);
        }
    }

    private double radiansPerPixel() {
        return Math.PI / Math.max(1, getWidth());
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setScrollState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                setRadiansAngle(angle + (lastX - event.getX()) * radiansPerPixel());
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float velocity = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > MIN_FLING_VELOCITY) {
                    settle(velocity);
                } else {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Runs on for a quarter of a second's worth of the fling velocity, slowing down, then stops. */
    private void settle(float velocity) {
        final double start = angle;
        final double distance = -velocity / 4 * radiansPerPixel();
        settleAnimator = ValueAnimator.ofFloat(0f, 1f);
        settleAnimator.setDuration(500);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(a -> setRadiansAngle(start + distance * (float) a.getAnimatedValue()));
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setScrollState(SCROLL_STATE_IDLE);
            }
        });
        setScrollState(SCROLL_STATE_SETTLING);
        settleAnimator.start();
    }

    /** The marks of the front half of the wheel, seen from the side, and a cursor in the middle. */
    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        double step = 2 * Math.PI / MARKS_PER_TURN;
        for (int i = 0; i < MARKS_PER_TURN; i++) {
            double phi = Math.IEEEremainder(i * step - angle, 2 * Math.PI);
            if (Math.abs(phi) < Math.PI / 2) {
                float x = centerX + (float) Math.sin(phi) * centerX;
                float half = (float) Math.cos(phi) * getHeight() / 4;
                canvas.drawLine(x, centerY - half, x, centerY + half, markPaint);
            }
        }
        canvas.drawLine(centerX, getHeight() / 8f, centerX, getHeight() * 7 / 8f, cursorPaint);
    }

    public static class Listener {
        public void onRotationChanged(double radians) {
        }

        public void onScrollStateChanged(int state) {
        }
    }
}
