/*
 * Connects FFmpeg's audio-merge listener to the blocked AudioMergeTask. Success and failure both
 * release the task's one-count latch and record the outcome in the shared one-element flag array.
 * Progress is passed to the export listener under the task's stage numbers.
 */
package com.brirolio.imageeditor.tasks;

import android.util.Log;

import com.brirolio.imageeditor.EditListener;
import com.brirolio.imageeditor.FFmpegUtils;

import java.util.concurrent.CountDownLatch;

class AudioMergeCallback extends EditListener {
    final AudioMergeTask task;
    final CountDownLatch latch;
    final boolean[] success;
    /**
     * The sum of all input durations, divided by 1000 before use, so inputs of 3000 and 5000 give
     * 8.0 as the progress total.
     */
    final float totalDuration;

    AudioMergeCallback(AudioMergeTask task, CountDownLatch latch, boolean[] success, float totalDuration) {
        this.task = task;
        this.latch = latch;
        this.success = success;
        this.totalDuration = totalDuration;
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        Log.e(ExportVideoThread.TAG, "onFailure: " + message);
        latch.countDown();
        task.saveListener.onExportFailed();
        success[0] = false;
        if (task.outputFile.exists()) {
            task.outputFile.delete();
        }
    }

    @Override
    public void onProgress(String progress) {
        super.onProgress(progress);
        float percent = FFmpegUtils.getCurrentPercent(progress, totalDuration / 1000);
        task.saveListener.onExportProgress(task.stage, task.stageCount, percent);
    }

    @Override
    public void onSuccess(String output) {
        super.onSuccess(output);
        success[0] = true;
        latch.countDown();
    }
}
