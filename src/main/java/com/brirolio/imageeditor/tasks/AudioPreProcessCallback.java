package com.brirolio.imageeditor.tasks;

import android.util.Log;

import com.brirolio.imageeditor.EditListener;
import com.brirolio.imageeditor.FFmpegUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Adapts an FFmpeg listener to a latch for one input, counted down on failure and on success.
 */
class AudioPreProcessCallback extends EditListener {
    final AudioPreProcessTask task;
    final CountDownLatch latch;
    final boolean[] success;
    final FFmpegUtils.AudioInput input;
    final int index;
    final int count;

    AudioPreProcessCallback(AudioPreProcessTask task, CountDownLatch latch, boolean[] success, FFmpegUtils.AudioInput input, int index, int count) {
        this.task = task;
        this.latch = latch;
        this.success = success;
        this.input = input;
        this.index = index;
        this.count = count;
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        Log.e(ExportVideoThread.TAG, "onFailure: " + message);
        // The flag is written before the count down, so the waiting thread reads it set.
        success[0] = false;
        task.saveListener.onExportFailed();
        latch.countDown();
    }

    @Override
    public void onProgress(String progress) {
        super.onProgress(progress);
        float percent = FFmpegUtils.getCurrentPercent(progress, input.getDuration() * 1.0f / 1000);
        // The overall fraction for input i of n is percent + i/n; for example, 0.5 on input 1 of 4
        // gives 0.75. The percent is not divided by n.
        float factor = percent + index * 1.0f / count;
        task.saveListener.onExportProgress(task.stage, task.stageCount, factor);
    }

    @Override
    public void onSuccess(String output) {
        super.onSuccess(output);
        success[0] = true;
        latch.countDown();
    }
}
