/*
 * Merges all audio inputs into one file through FFmpeg and blocks the calling thread until the
 * callback reports. The latch and the one-element success array go to AudioMergeCallback, which
 * sets the flag and counts the latch down. The result path is wrapped in a TextTask.
 */
package com.brirolio.imageeditor.tasks;

import com.brirolio.imageeditor.ExportListener;
import com.brirolio.imageeditor.FFmpegUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class AudioMergeTask implements Callable<Task> {
    final ExportVideoThread videoThread;
    final List<FFmpegUtils.AudioInput> audioInputs;
    final File outputFile;
    final ExportListener saveListener;
    final int stage;
    final int stageCount;

    AudioMergeTask(ExportVideoThread videoThread, List<FFmpegUtils.AudioInput> audioInputs, File outputFile, ExportListener saveListener, int stage, int stageCount) {
        this.videoThread = videoThread;
        this.audioInputs = audioInputs;
        this.outputFile = outputFile;
        this.saveListener = saveListener;
        this.stage = stage;
        this.stageCount = stageCount;
    }

    @Override
    public TextTask call() throws Exception {
        boolean[] success = new boolean[1];
        CountDownLatch latch = new CountDownLatch(1);

        // This sum is used only for progress, while the merge call itself gets the editor's total
        // duration; inputs of 3000 and 5000 give 8000 here.
        float totalDuration = 0;
        for (FFmpegUtils.AudioInput audioInput : audioInputs) {
            totalDuration += audioInput.getDuration();
        }

        FFmpegUtils.mergeAudio(videoThread.iEManager.getContext(), audioInputs,
                videoThread.iEManager.getTotalDuration(), outputFile.getAbsolutePath(),
                new AudioMergeCallback(this, latch, success, totalDuration));

        latch.await();

        // The flag is set true only by onSuccess, so any other outcome makes call throw.
        if (!success[0]) {
            throw new Exception("mergeAudioTask failed");
        }
        return new TextTask(outputFile.getAbsolutePath());
    }
}
