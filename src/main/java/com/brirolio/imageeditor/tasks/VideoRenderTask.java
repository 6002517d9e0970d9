/*
 * Renders the edited timeline to outputFile by calling ExportVideoThread.saveAsVideo, blocking the
 * caller until VideoRenderCallback releases the latch. It then returns the path in a MessageTask,
 * or throws if the render did not save.
 */
package com.brirolio.imageeditor.tasks;

import com.brirolio.imageeditor.ExportListener;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class VideoRenderTask implements Callable<Task> {
    final ExportVideoThread videoThread;
    final int width;
    final int height;
    final int previewWidth;
    final int previewHeight;
    final File outputFile;
    final ExportListener saveListener;
    final int stage;
    final int stageCount;

    VideoRenderTask(ExportVideoThread videoThread, int width, int height, int previewWidth, int previewHeight, File outputFile, ExportListener saveListener, int stage, int stageCount) {
        this.videoThread = videoThread;
        this.width = width;
        this.height = height;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.outputFile = outputFile;
        this.saveListener = saveListener;
        this.stage = stage;
        this.stageCount = stageCount;
    }

    @Override
    public MessageTask call() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        boolean[] success = new boolean[]{false};

        // output size must be even
        int correctWidth = width % 2 != 0 ? width + 1 : width;
        // Odd sizes round up by one, so 1079 becomes 1080; even sizes pass unchanged.
        int correctHeight = height % 2 != 0 ? height + 1 : height;

        // A bit rate of 0, a null thumbnail file and a time of 0 are passed through into the
        // ExportConfig.
        videoThread.saveAsVideo(previewWidth, previewHeight, correctWidth, correctHeight, 0, outputFile.getAbsoluteFile(), null, 0, new VideoRenderCallback(this, latch, success));

        // Blocks until the callback's save or stop counts the latch down.
        latch.await();

        if (!success[0]) {
            throw new Exception("renderVideo failed");
        }
        return new MessageTask(outputFile.getAbsolutePath());
    }
}
