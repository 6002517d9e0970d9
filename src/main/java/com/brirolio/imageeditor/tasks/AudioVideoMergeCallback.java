/*
 * Reports the FFmpeg command that muxes merged audio into the rendered video back to
 * AudioVideoMergeTask. It sets the shared success flag and passes progress to the export listener.
 */
package com.brirolio.imageeditor.tasks;

import android.util.Log;

import com.brirolio.imageeditor.EditListener;
import com.brirolio.imageeditor.FFmpegUtils;
import com.brirolio.imageeditor.utils.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * Only onFinish releases the latch, so the failure path relies on the finish callback also
 * firing to unblock the waiter.
 */
class AudioVideoMergeCallback extends EditListener {
    final AudioVideoMergeTask task;
    final boolean[] success;
    final CountDownLatch latch;

    AudioVideoMergeCallback(AudioVideoMergeTask mergeTask, boolean[] success, CountDownLatch countDownLatch) {
        task = mergeTask;
        this.success = success;
        latch = countDownLatch;
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        Log.e(ExportVideoThread.TAG, "onFailure: " + message);
        task.saveListener.onExportFailed();
        // A partial output is removed, so a failed run leaves no file at the target path.
        success[0] = false;
        if (task.outputFile.exists()) {
            task.outputFile.delete();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Logger.debug(ExportVideoThread.TAG, "onSaved: " + Thread.currentThread().getName() + ", file: " + task.outputFile);
        latch.countDown();
    }

    @Override
    public void onProgress(String progress) {
        super.onProgress(progress);
        // Progress is measured against the editor's total duration divided by 1000, so 12000 gives
        // 12.0.
        float factor = FFmpegUtils.getCurrentPercent(progress, task.videoThread.iEManager.getTotalDuration() * 1.0f / 1000);
        task.saveListener.onExportProgress(task.stage, task.stageCount, factor);
    }

    @Override
    public void onSuccess(String output) {
        super.onSuccess(output);
        // This only sets the flag; the waiter reads it after onFinish releases the latch.
        success[0] = true;
    }
}
