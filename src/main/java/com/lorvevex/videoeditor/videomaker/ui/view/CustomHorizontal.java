package com.lorvevex.videoeditor.videomaker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Timeline scroller that reports when a fling starts and when the scroll it caused comes to rest,
 * so the owner can seek to the resting offset.
 */
public class CustomHorizontal extends HorizontalScrollView {

    public interface FlingListener {
        void onFlingStarted();

        void onFlingStopped();
    }

    /**
     * Time without a scroll change after which a fling counts as finished.
     */
    private static final long REST_DELAY = 50L;

    private FlingListener flingListener;
    private boolean flinging;
    private int lastScrollX;

    private final Runnable restCheck = new Runnable() {
        @Override
        public void run() {
            // No movement since the last check means the fling has come to rest; otherwise the
            // check is set again from the new offset.
            if (getScrollX() == lastScrollX) {
                flinging = false;
                if (flingListener != null) {
                    flingListener.onFlingStopped();
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, REST_DELAY);
            }
        }
    };

    public CustomHorizontal(Context context) {
        super(context);
    }

    public CustomHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlingListener(FlingListener listener) {
        this.flingListener = listener;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        flinging = true;
        lastScrollX = getScrollX();
        if (flingListener != null) {
            flingListener.onFlingStarted();
        }
        // The old check is dropped so only one is ever pending.
        removeCallbacks(restCheck);
        postDelayed(restCheck, REST_DELAY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll during a fling pushes the check back, so the stop comes REST_DELAY after the
        // last movement. Ordinary drags never start it.
        if (flinging) {
            removeCallbacks(restCheck);
            postDelayed(restCheck, REST_DELAY);
        }
    }
}
