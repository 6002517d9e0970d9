package com.lorvevex.videoeditor.videomaker.listener;

import android.graphics.Bitmap;

/**
 * Receives a video frame once it is ready. It is called off the UI thread; count is the number of
 * frames the strip is split into.
 */
public interface BitmapListener {
    /**
     * Implementations must switch to the UI thread before touching views.
     */
    void onBitmapChanged(Bitmap bitmap, int count);
}
