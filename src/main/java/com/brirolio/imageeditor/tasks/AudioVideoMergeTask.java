/*
 * Builds the FFmpeg command that combines one audio file and one video file into outputFile, runs
 * it, and blocks until AudioVideoMergeCallback releases the latch. If the flag is true it returns
 * a LabelTask holding the output path; otherwise call throws.
 */
package com.brirolio.imageeditor.tasks;

import com.brirolio.imageeditor.ExportListener;
import com.brirolio.imageeditor.FFmpegUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class AudioVideoMergeTask implements Callable<Task> {
    final ExportVideoThread videoThread;
    final String audioPath;
    final String videoPath;
    final File outputFile;
    final ExportListener saveListener;
    /**
     * stage and stageCount are used only to label progress events sent to saveListener.
     */
    final int stage;
    final int stageCount;

    AudioVideoMergeTask(ExportVideoThread videoThread, String audioPath, String videoPath, File outputFile, ExportListener saveListener, int stage, int stageCount) {
        this.videoThread = videoThread;
        this.audioPath = audioPath;
        this.videoPath = videoPath;
        this.outputFile = outputFile;
        this.saveListener = saveListener;
        this.stage = stage;
        this.stageCount = stageCount;
    }

    @Override
    public Task call() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        boolean[] success = new boolean[1];

        // The command helper takes the audio path first, which is the reverse of the parameter
        // order of mergeAudioAndVideo in ExportVideoThread.
        String cmd = FFmpegUtils.getMergeAudioToVideoCmd(audioPath, videoPath, outputFile.getAbsolutePath());
        FFmpegUtils.executeCommand(videoThread.iEManager.getContext(), cmd, new AudioVideoMergeCallback(this, success, latch));
        // Released only by onFinish; success depends on whether onSuccess ran first.
        latch.await();

        if (!success[0]) {
            throw new Exception("mergeAudioAndVideo failed");
        }

        return new LabelTask(outputFile.getAbsolutePath());
    }
}
