/*
 * Gives access to a main-thread handler and to one lazily started background HandlerThread, which
 * runs posted tasks one at a time in posting order.
 */
package com.brirolio.imageeditor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class TaskRunner {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Background "player" thread, started on first use, for work that must not block rendering.
     */
    private static Handler handler;

    /**
     * synchronized stops concurrent first calls from starting two threads. Nothing here ever quits
     * the thread.
     */
    public static final synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TaskRunner");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static final void execute(Runnable task) {
        getHandler().post(task);
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    public static final boolean postToMainThread(Runnable task) {
        return mainHandler == null ? false : mainHandler.post(task);
    }

}
