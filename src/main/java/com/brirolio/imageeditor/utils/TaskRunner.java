package com.brirolio.imageeditor.utils;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {

    /**
     * Bound to the main looper at class load. post returns false when that looper is quitting.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    public static final boolean postToMainThread(Runnable task) {
        return mainHandler == null ? false : mainHandler.post(task);
    }

}
