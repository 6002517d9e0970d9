package com.brirolio.imageeditor;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The editor's GL thread: every clip draw, texture upload and EGL switch runs on its looper.
 */
public class RenderThread extends HandlerThread {
    private Handler handler;

    public RenderThread() {
        super("RenderThread");
    }

    /**
     * getLooper returns null before start() and blocks until the looper exists, so call this only
     * after start().
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    /**
     * The framebuffer bound on this thread now; after a finished preview frame it is the window's.
     */
    public int getScreenFrameBuffer() {
        int[] binding = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0);
        return binding[0];
    }
}
