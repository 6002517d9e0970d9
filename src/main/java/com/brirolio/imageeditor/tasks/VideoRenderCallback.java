/*
 * Connects the renderer's SaveCallback to VideoRenderTask's latch. save marks success and releases
 * the waiter. stop releases the waiter with the flag left false and removes the partial file.
 * Progress is passed on under the task's stage numbers.
 */
package com.brirolio.imageeditor.tasks;

import com.brirolio.imageeditor.SaveCallback;
import com.brirolio.imageeditor.utils.Logger;

import java.io.File;
import java.util.concurrent.CountDownLatch;

class VideoRenderCallback extends SaveCallback {
    final VideoRenderTask task;
    final CountDownLatch latch;
    final boolean[] success;

    VideoRenderCallback(VideoRenderTask videoRenderTask, CountDownLatch countDownLatch, boolean[] success) {
        task = videoRenderTask;
        latch = countDownLatch;
        this.success = success;
    }

    @Override
    public void stop() {
        // No flag write is needed here, because VideoRenderTask starts the flag false, so a stop
        // makes call throw.
        Logger.debug(ExportVideoThread.TAG, "onSaveFailed: " + Thread.currentThread().getName());
        latch.countDown();
        task.saveListener.onExportFailed();
        if (task.outputFile.exists()) {
            task.outputFile.delete();
        }
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        Logger.debug(ExportVideoThread.TAG, "" + progress);
        task.saveListener.onExportProgress(task.stage, task.stageCount, progress);
    }

    @Override
    public void save(File file) {
        success[0] = true;
        latch.countDown();
    }
}
