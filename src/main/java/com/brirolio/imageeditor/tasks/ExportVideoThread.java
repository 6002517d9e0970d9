/*
 * Runs a full export on its own thread, with a Looper prepared for that thread. With no audio
 * inputs, the export is a single render stage that writes the final file. With audio it has four
 * stages: preprocessing the inputs on the render thread, merging the audio on a separate thread,
 * rendering soundless video on the render thread while that merge runs, then joining and muxing
 * the two results with FFmpeg. Each stage is a Callable built by a factory method here and
 * finished through a latch-backed callback. The outcome goes to the ExportListener, and
 * intermediate files are deleted afterwards.
 */
package com.brirolio.imageeditor.tasks;

import android.media.MediaExtractor;
import android.os.Looper;
import android.util.Log;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.ExportConfig;
import com.brirolio.imageeditor.ExportListener;
import com.brirolio.imageeditor.FFmpegUtils;
import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.SaveCallback;
import com.brirolio.imageeditor.VideoClip;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.layer.Layer;
import com.brirolio.imageeditor.utils.EventTracker;
import com.brirolio.imageeditor.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class ExportVideoThread extends Thread {
    /**
     * Log tag shared by the task and callback classes in this package.
     */
    static final String TAG = ExportVideoThread.class.getName();

    /**
     * Package-visible so the task classes can reach the context, durations and render thread
     * through it.
     */
    final EditorManager iEManager;

    // width and height of target size to export.
    private final int width;
    private final int height;

    // width and height for video clip to display, just for preview.
    private final int previewWidth;
    private final int previewHeight;

    // silence audio file, only required in export.
    private final String silenceAudioPath;

    // listener for observe process result
    private final ExportListener saveListener;

    // directory to save temp files
    private final File directoryOutput;

    // audio inputs for compose video sound
    private List<FFmpegUtils.AudioInput> audioInputs;

    /**
     * Only stores its arguments; no export work starts until the thread is started and run
     * executes.
     */
    public ExportVideoThread(EditorManager iEManager,
                             int previewWidth,
                             int previewHeight,
                             int exportWidth,
                             int exportHeight,
                             File directoryOutput,
                             String silenceAudioPath,
                             ExportListener saveListener) {
        this.iEManager = iEManager;
        this.directoryOutput = directoryOutput;
        this.saveListener = saveListener;
        this.width = exportWidth;
        this.height = exportHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.silenceAudioPath = silenceAudioPath;
    }

    @Override
    public void run() {
        super.run();
        // The looper prepared here is quit in the finally block.
        Looper.prepare();
        Looper looper = Looper.myLooper();
        // Set by runVideoRender.
        final AtomicReference<String> videoOnlyPath = new AtomicReference<>();
        // Written by runAudioMerge on audioThread and read here only after join.
        final AtomicReference<String> mergedAudioPath = new AtomicReference<>();
        // Holds the final output path, written by runVideoWithoutMusic or by the mux step; it
        // stays null if neither produced a file.
        final AtomicReference<String> mergedVideoAndAudio = new AtomicReference<>();
        Thread audioThread = null;
        // Declared outside try so the finally block knows whether temporary audio and video files
        // were made.
        boolean hasAudio = false;

        try {
            audioInputs = iEManager.getAudioInputs();
            hasAudio = audioInputs.size() > 0;

            int stageCount = 1;
            // Index of the last finished stage. Without audio it stays -1, so rendering becomes
            // stage 0 of 1.
            int curStageIndex = -1;

            if (hasAudio) {
                // video + audio
                // preprocess audio inputs
                // merge audio together
                // render video(without audio)
                // merge video and audio
                stageCount = 4;
            }
            final int finalStageCount = stageCount;

            if (hasAudio) {
                // Preprocessing must finish before the merge thread starts, because it rewrites
                // the input paths that the merge reads.
                BlockingRunnable.runAndWait(iEManager.getRenderThread().getHandler(), () ->
                        runAudioPreProcess(0, finalStageCount));
                curStageIndex++;
                // The audio merge runs in parallel with the video render that follows.
                audioThread = new Thread(() -> runAudioMerge(1, finalStageCount, mergedAudioPath));
                audioThread.start();
                curStageIndex++;
            }
            // With audio, two increments leave curStageIndex at 1, so rendering is stage 2 and
            // muxing is stage 3 of 4.
            final int renderStageIndex = curStageIndex + 1;

            if (hasAudio) {
                BlockingRunnable.runAndWait(iEManager.getRenderThread().getHandler(), () ->
                        runVideoRender(renderStageIndex, finalStageCount, videoOnlyPath));
            } else {
                // Without audio, the render writes straight to the final file name, and its path
                // becomes the result.
                BlockingRunnable.runAndWait(iEManager.getRenderThread().getHandler(), () ->
                        runVideoWithoutMusic(renderStageIndex, finalStageCount, mergedVideoAndAudio));
            }

            if (hasAudio) {
                // Must join before reading mergedAudioPath, or the merged audio path may still
                // be null.
                audioThread.join();
                // The name uses the current time in whole seconds.
                File finalOutputFile = new File(directoryOutput,
                        "video_maker_" + System.currentTimeMillis() / 1000 + ".mp4");
                // Argument order: the video path, then the audio path.
                Callable<Task> mergeAudioVideoTask = mergeAudioAndVideo(renderStageIndex + 1,
                        finalStageCount, videoOnlyPath.get(), mergedAudioPath.get(), finalOutputFile, saveListener);

                // A failed mux is only logged here, so mergedVideoAndAudio stays null. new
                // File(null) below then throws NullPointerException, and the outer catch reports
                // onExportFailed.
                try {
                    LabelTask result = (LabelTask) mergeAudioVideoTask.call();
                    mergedVideoAndAudio.set(result.getLabel());
                    Log.e(TAG, "run: video_maker_ " + mergedAudioPath.get());
                    EventTracker.logEvent(iEManager.getContext(), "export_task_merge_all");
                } catch (Exception e) {
                    Log.e(TAG, "run: error_video_maker_ " + e.getMessage());
                    EventTracker.logError(iEManager.getContext(), "export_task_merge_all", e.getMessage());
                    e.printStackTrace();
                }
            }

            Log.e(TAG, "run: ok " + mergedVideoAndAudio.get());
            saveListener.onExportSuccess(new File(mergedVideoAndAudio.get()));
            Logger.debug(TAG, "success = " + mergedVideoAndAudio);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "error " + e.getMessage());
            saveListener.onExportFailed();
        } finally {
            // Temporary files exist only on the audio path, so an export without audio skips
            // cleanup and keeps its single output.
            if (hasAudio) {
                if (mergedAudioPath.get() != null) {
                    File file = new File(mergedAudioPath.get());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (videoOnlyPath.get() != null) {
                    File file = new File(videoOnlyPath.get());
                    if (file.exists()) {
                        file.delete();
                    }
                }

                // Also removes the silence-padded copies made by AudioPreProcessTask, matched by
                // their preprocess_video_ prefix; other files in the directory are kept.
                if (directoryOutput != null && directoryOutput.exists()) {
                    File[] files = directoryOutput.listFiles();
                    if (files != null) {
                        for (File file :
                                files) {
                            if (file != null && file.exists() && !file.isDirectory() && file.getName().startsWith("preprocess_video_")) {
                                file.delete();
                            }
                        }
                    }
                }
            }
            if (looper != null) {
                // quitSafely lets messages that are already due be handled before the loop ends.
                looper.quitSafely();
            }
        }
    }

    /**
     * Runs the preprocess stage and swallows its exception after logging it, so run carries on.
     * Any inputs left unpadded then reach the merge unchanged.
     */
    private void runAudioPreProcess(int stage, int stageCount) {
        Callable<Task> audioPreprocessTask = audioPreProcessTask(
                stage, stageCount, audioInputs, silenceAudioPath, directoryOutput, saveListener);

        try {
            Log.e(TAG, "run: preProcessAudioThread ");
            audioPreprocessTask.call();
        } catch (Exception e) {
            Log.e(TAG, "run: preProcessAudioThread " + e.getMessage());
            EventTracker.logError(iEManager.getContext(), "audioPreProcessTask", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs on audioThread. On failure mergedAudioPath stays null, and the later mux receives that
     * null as its audio path.
     */
    private void runAudioMerge(int stage, int stageCount, AtomicReference<String> mergedAudioPath) {
        // This .aac file is deleted in run's finally block after muxing.
        File outputFile = new File(directoryOutput, "audio_merged_" + System.currentTimeMillis() + ".aac");
        Callable<Task> mergeAudioTask = mergeAudioTask(stage, stageCount, audioInputs,
                outputFile, saveListener);
        try {
            TextTask result = (TextTask) mergeAudioTask.call();
            mergedAudioPath.set(result.getText());
            Log.e(TAG, "run: processAudioThread " + mergedAudioPath.get());
        } catch (Exception e) {
            Log.e(TAG, "run: processAudioThread " + e.getMessage());
            EventTracker.logError(iEManager.getContext(), "export_task_audio_merged", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Renders the timeline without sound to a video_edited_only_ file on the render thread and
     * publishes its path; on failure the reference stays null.
     */
    private void runVideoRender(int stage, int stageCount, AtomicReference<String> videoOnlyPath) {
        File outputOnlyVideo = new File(directoryOutput, "video_edited_only_" + System.currentTimeMillis() / 1000 + ".mp4");
        Callable<Task> task = renderVideo(stage, stageCount,
                previewWidth, previewHeight, width, height, outputOnlyVideo, saveListener);
        try {
            MessageTask result = (MessageTask) task.call();
            videoOnlyPath.set(result.getMessage());
            Log.e(TAG, "run: postAndWait :" + videoOnlyPath.get());
        } catch (Exception e) {
            Log.e(TAG, "run: postAndWait exception");
            EventTracker.logError(iEManager.getContext(), "export_task_video_only", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The single-stage export renders straight to the video_maker_ file that becomes the result.
     */
    private void runVideoWithoutMusic(int stage, int stageCount, AtomicReference<String> mergedVideoAndAudio) {
        File finalOutputFile = new File(directoryOutput, "video_maker_" + System.currentTimeMillis() / 1000 + ".mp4");
        Callable<Task> task = renderVideo(stage, stageCount,
                previewWidth, previewHeight, width, height, finalOutputFile, saveListener);
        try {
            EventTracker.logEvent(iEManager.getContext(), "export_no_music");
            MessageTask result = (MessageTask) task.call();
            mergedVideoAndAudio.set(result.getMessage());
        } catch (Exception e) {
            EventTracker.logError(iEManager.getContext(), "export_no_music", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports an audio stream only when the container holds exactly two tracks, so a file with one
     * track, or with more than two, counts as having none.
     */
    final boolean isVideoHasAudioStream(String videoPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        // An IOException from setDataSource reaches AudioPreProcessTask through this method.
        extractor.setDataSource(videoPath);
        boolean hasAudio = extractor.getTrackCount() == 2;
        extractor.release();

        return hasAudio;
    }

    /**
     * The four factory methods below only construct task objects; nothing runs until call is
     * invoked.
     */
    public Callable<Task> audioPreProcessTask(int stage, int stageCount, List<FFmpegUtils.AudioInput> audioInputs, String silenceAudioPath,
                                              File directoryOutput, ExportListener listener) {
        return new AudioPreProcessTask(this, audioInputs, directoryOutput, silenceAudioPath,
                listener, stage, stageCount);
    }

    /**
     * Takes the video path before the audio path, while the AudioVideoMergeTask constructor takes
     * them in the opposite order.
     */
    public Callable<Task> mergeAudioAndVideo(int stage, int stageCount, String videoPath, String audioPath,
                                             File outputFile, ExportListener listener) {
        return new AudioVideoMergeTask(this, audioPath, videoPath,
                outputFile, listener, stage, stageCount);
    }

    public Callable<Task> mergeAudioTask(int stage, int stageCount, List<FFmpegUtils.AudioInput> audioInputs,
                                         File outputFile, ExportListener listener) {
        return new AudioMergeTask(this, audioInputs, outputFile, listener, stage, stageCount);
    }

    public Callable<Task> renderVideo(int stage, int stageCount, int previewWidth, int previewHeight,
                                      int width, int height, File outputFile, ExportListener listener) {
        return new VideoRenderTask(this, width, height, previewWidth, previewHeight,
                outputFile, listener, stage, stageCount);
    }

    /**
     * Renders every clip to the export surface on the calling thread, which run arranges to be the
     * render thread, then restores the preview setup. Sticker layers are scaled up by
     * width/previewWidth before rendering and scaled back down afterwards. The ExportConfig set
     * here carries the SaveCallback along with the size, bit rate and duration.
     */
    public boolean saveAsVideo(int previewWidth,
                               int previewHeight,
                               int width,
                               int height,
                               int bitRate,
                               File targetFile,
                               final File thumbFile,
                               final long time,
                               SaveCallback saveCallback) {
        // An invalid size is only logged, and execution continues.
        if (width <= 0 || height <= 0) {
            Logger.error(TAG, "Output size invalid, width: " + width + ", height: " + height);
        }

        if (targetFile == null) {
            Logger.error(TAG, "Target file can not be null!");
            return false;
        }

        // The duration is the sum of the clip durations, so clips of 3000 and 2000 give 5000.
        long duration = 0;
        for (MediaClip c : iEManager.getClips()) {
            duration += c.getDuration();
        }
        iEManager.setExportConfig(new ExportConfig(width, height, bitRate, duration, targetFile, thumbFile,
                time, saveCallback));

        // Then prepare clip to render.
        for (MediaClip c : iEManager.getClips()) {
            c.setSurface(iEManager.getExportSurface());
            c.releaseBitmap();
            c.onSurfaceReady(false);
        }

        // Then, swap edit room surface to the export surface.
        iEManager.getEditRoom().setSurface(iEManager.getExportSurface());
        // Acquire on screen frame buffer info for swap back.
        iEManager.getExportSurface().setScreenFrameBuffer(iEManager.getRenderThread().getScreenFrameBuffer());
        // Made current so that the GL work that follows targets the export surface and not the
        // preview.
        iEManager.getExportSurface().makeCurrent();

        // Render surfaces changed to the export size,
        // so adjust sticker coordinates, no need update layer texture ID.
        float scaleFactor = width * 1.0f / previewWidth;
        for (EditLayer layer : iEManager.getLayers()) {
            // adjust sticker
            if (layer instanceof Layer) {
                Layer stickerLayer = (Layer) layer;
                // adjust size
                stickerLayer.setWidth((int) (stickerLayer.getWidth() * scaleFactor));
                stickerLayer.setHeight((int) (stickerLayer.getHeight() * scaleFactor));
                stickerLayer.setScale(stickerLayer.getScale() * scaleFactor);
            }
        }

        for (MediaClip clip : iEManager.getClips()) {
            if ("TYPE_IMAGE".equals(clip.getType())) {
                ImageClip imageClip = ((ImageClip) clip);
                // clear texture which used to preview, it will be recreated on the export surface
                imageClip.deleteTexture();
                // re-apply filter
                imageClip.applyEffect();

                // render one image clip only one loop
                long renderStartTime = imageClip.getStartTime();

                // Start mux loop
                do {
                    // render image clip
                    imageClip.onRender(true, renderStartTime - clip.getStartTime(), renderStartTime);
                    // The presentation time equals the frame's timeline position: 0, 40, 80 and so
                    // on for a clip starting at 0. The do-while renders frames through the end
                    // time inclusive, which is 26 frames for 0 to 1000, and always renders at
                    // least one frame even if the end comes before the start.
                    iEManager.setPresentationTime(renderStartTime);

                    // swap buffer back.
                    imageClip.finishRender(true);

                    // next frame, 40 ms later
                    renderStartTime += 40L;
                } while (renderStartTime <= imageClip.getEndTime());
            } else {
                VideoClip videoClip = (VideoClip) clip;
                videoClip.deleteTexture();
                // Video clips go to their decoder here, not through a frame loop like image clips.
                videoClip.startDecoder();
            }
        }

        iEManager.getExportSurface().release();

        // mux done, clear export config
        iEManager.setExportConfig(null);

        // reset surface window
        iEManager.getPreviewSurface().makeCurrent();

        // swap surface for each clip
        for (MediaClip clip : iEManager.getClips()) {
            // Reverses the export setup above so that the preview renders again after export.
            clip.setSurface(iEManager.getPreviewSurface());
            clip.releaseBitmap();
            clip.onSurfaceReady(false);
            clip.deleteTexture();
            // re-apply filter
            clip.applyEffect();
        }

        // also edit room's surface
        iEManager.getEditRoom().setSurface(iEManager.getPreviewSurface());

        // also resize sticker layer
        scaleFactor = previewWidth * 1.0f / width;
        // The inverse factor, such as 360/1080, returns stickers to preview size; the int casts
        // truncate again.
        for (EditLayer layer : iEManager.getLayers()) {
            // adjust sticker
            if (layer instanceof Layer) {
                Layer stickerLayer = (Layer) layer;
                // adjust size
                stickerLayer.setWidth((int) (stickerLayer.getWidth() * scaleFactor));
                stickerLayer.setHeight((int) (stickerLayer.getHeight() * scaleFactor));
                stickerLayer.setScale(stickerLayer.getScale() * scaleFactor);
            }
        }

        // Returns true whether or not the clips rendered; only a null target returns false.
        return true;
    }
}
