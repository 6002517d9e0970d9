package com.brirolio.imageeditor.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a task on a handler's thread and blocks the caller until it has finished.
 */
public class BlockingRunnable {

    /**
     * An interrupt while waiting returns early with the flag set again; the task may then still
     * run later.
     */
    public static void runAndWait(Handler handler, Runnable task) {
        // Already on that thread: waiting for a posted task would never end.
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // finally releases the waiter even when the task throws.
        handler.post(() -> {
            try {
                task.run();
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
