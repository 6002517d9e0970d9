/*
 * Walks the audio inputs in order. For each video input whose file has no audio stream, it uses
 * FFmpeg to write a copy with the silence track added and waits on a fresh latch for that file.
 * The input's path is then replaced in the shared list, so later steps that read the same list use
 * the copy. Any failure throws and ends the walk, leaving the remaining inputs untouched.
 */
package com.brirolio.imageeditor.tasks;

import com.brirolio.imageeditor.ExportListener;
import com.brirolio.imageeditor.FFmpegUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class AudioPreProcessTask implements Callable<Task> {
    final ExportVideoThread videoThread;
    final List<FFmpegUtils.AudioInput> audioInputs;
    final File directoryOutput;
    final String silenceAudioPath;
    final ExportListener saveListener;
    final int stage;
    final int stageCount;

    AudioPreProcessTask(ExportVideoThread videoThread, List<FFmpegUtils.AudioInput> audioInputs, File directoryOutput, String silenceAudioPath, ExportListener saveListener, int stage, int stageCount) {
        this.videoThread = videoThread;
        this.audioInputs = audioInputs;
        this.directoryOutput = directoryOutput;
        this.silenceAudioPath = silenceAudioPath;
        this.saveListener = saveListener;
        this.stage = stage;
        this.stageCount = stageCount;
    }

    @Override
    public SimpleTask call() throws Exception {
        // some video may have no audio track, so a silence
        // audio track is added to it before composing.
        for (int i = 0; i < audioInputs.size(); i++) {
            FFmpegUtils.AudioInput input = audioInputs.get(i);
            if (input.getType().equals(FFmpegUtils.AudioInput.VIDEO_TYPE)) {
                boolean[] success = new boolean[1];
                CountDownLatch latch = new CountDownLatch(1);
                // An IOException from reading the file propagates out of call.
                if (!videoThread.isVideoHasAudioStream(input.getPath())) {
                    // The extension keeps its dot, so "clip.mp4" gives ".mp4". If the path has no
                    // dot, lastIndexOf returns -1 and substring throws.
                    String extension = input.getPath().substring(input.getPath().lastIndexOf("."));
                    // ExportVideoThread's cleanup deletes these copies by matching the
                    // preprocess_video_ prefix.
                    File videoHasAudio = new File(directoryOutput,
                            "preprocess_video_" + System.currentTimeMillis() + extension);
                    FFmpegUtils.addSilenceAudio(videoThread.iEManager.getContext(), input.getPath(),
                            silenceAudioPath, videoHasAudio.getAbsolutePath(),
                            new AudioPreProcessCallback(this, latch, success, input, i, audioInputs.size()));

                    latch.await();

                    if (!success[0]) {
                        throw new Exception("can not add silence track for empty video");
                    }
                    input.setPath(videoHasAudio.getAbsolutePath());
                }
            }
        }
        return new SimpleTask("ok");
    }
}
