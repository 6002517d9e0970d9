/*
 * Decodes a file's video track into a Surface with MediaExtractor and MediaCodec. For each frame
 * from startTimeMS to endTimeMS, it waits until the linked SurfaceTexture reports the frame,
 * latches it with updateTexImage and passes its time in ms to the FrameListener. Calls go
 * init(path), then decodeFrames on a thread that may block, then release; decodeFrames seeks and
 * flushes, so it can run again. Frame-available callbacks arrive on a private HandlerThread and
 * are handed to the decoding thread through frameLock and the frameAvailable flag.
 */
package com.brirolio.imageeditor;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.MediaUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoFrameDecoder {
    private static final String TAG = "com.brirolio.imageeditor.e1";

    private FrameListener listener;

    private final Object frameLock = new Object();

    /**
     * Set on the handler thread and cleared by awaitFrame on the decoding thread, always under
     * frameLock.
     */
    private volatile boolean frameAvailable = false;

    private boolean inputEnded = false;
    private boolean outputEnded = false;
    private boolean finished = false;

    private MediaExtractor extractor;

    private MediaCodec decoder;

    /**
     * Wait limit for dequeuing codec buffers: 10 ms.
     */
    private long timeoutUS = 10000;

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Range of frames to report, in ms; the codec works in microseconds, hence the factors of 1000
     * below.
     */
    private long startTimeMS;
    private long endTimeMS;

    private long currentTimeMS = 0;
    private HandlerThread handlerThread;
    private final SurfaceTexture texture;
    private final Surface surface;

    public VideoFrameDecoder(SurfaceTexture surfaceTexture, Surface surface, long startTimeMS, long endTimeMS, float speed) {
        this.texture = surfaceTexture;
        this.surface = surface;
        this.startTimeMS = startTimeMS;
        this.endTimeMS = endTimeMS;
    }

    /**
     * Queues at most one sample per call, and does nothing if no input buffer frees up within
     * timeoutUS. When the extractor has no more samples, it queues an empty END_OF_STREAM buffer
     * and sets inputEnded, after which decodeFrames stops calling this.
     */
    private void feedInputToDecoder() {
        Logger.debug(TAG, "feedInputToDecoder...");
        int bufIndex = decoder.dequeueInputBuffer(timeoutUS);
        if (bufIndex >= 0) {
            ByteBuffer buffer = decoder.getInputBuffer(bufIndex);
            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize >= 0) {
                decoder.queueInputBuffer(bufIndex, 0, sampleSize, extractor.getSampleTime(), extractor.getSampleFlags());
                extractor.advance();
            } else {
                decoder.queueInputBuffer(bufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
            }
        }
    }

    /**
     * Runs on the handler thread. A flag that is still set means the previous frame was not
     * consumed; it is simply set again, so that frame is lost.
     */
    private void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            Logger.debug(TAG, "setOnFrameAvailableListener");
            if (frameAvailable) {
                Logger.debug(TAG, "Frame available before the last frame was process...we dropped some frames");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Blocks until a frame is signalled, waking every 2 s to log a timeout and then waiting again,
     * with no limit. The while loop also absorbs spurious wakeups, and clearing the flag consumes
     * the frame.
     */
    private void awaitFrame() throws InterruptedException {
        synchronized (frameLock) {
            while (!frameAvailable) {
                frameLock.wait(2000);
                if (!frameAvailable) {
                    Logger.debug(TAG, "Surface frame wait timed out");
                }
            }
            frameAvailable = false;
        }
    }

    /**
     * Frame callbacks are posted to a Handler on the new thread so they never need the decoding
     * thread, which is blocked in awaitFrame. Configuring with the surface makes the codec render
     * there instead of returning pixel data. Throws IOException when the file or the decoder
     * cannot be opened.
     */
    public void init(final String path) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(path);

        MediaFormat format = MediaUtils.selectVideoTrack(extractor);

        handlerThread = new HandlerThread("FrameHandlerThread");
        handlerThread.start();

        texture.setOnFrameAvailableListener(surfaceTexture -> onFrameAvailable(surfaceTexture), new Handler(handlerThread.getLooper()));

        decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, surface, null, 0);
        decoder.start();
    }

    /**
     * Seeks to the sync frame at or before startTimeMS and flushes the codec so no buffers from an
     * earlier run remain. Example: a start of 2500 ms with key frames at 0 and 2000 ms seeks to
     * 2000 ms, and frames from 2000 to 2499 ms are decoded but not rendered.
     */
    public void decodeFrames() throws InterruptedException {
        inputEnded = false;
        outputEnded = false;
        finished = false;

        extractor.seekTo(startTimeMS * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();

        // Each round feeds one sample, then drains output until the codec has none ready; other
        // negative indices, such as a format change, just retry the dequeue.
        while (!finished) {
            if (!inputEnded) {
                feedInputToDecoder();
            }

            while (!outputEnded) {
                int outIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUS);
                if (outIndex >= 0) {
                    // Only buffers with data from startTimeMS on are rendered to the surface, so
                    // each frame callback is awaited; release must happen before awaiting it.
                    boolean doRender = (bufferInfo.size > 0) && bufferInfo.presentationTimeUs >= startTimeMS * 1000;

                    decoder.releaseOutputBuffer(outIndex, doRender);
                    if (doRender) {
                        if (listener != null) {
                            // Microseconds become ms by integer division: 3033366 us gives 3033.
                            currentTimeMS = bufferInfo.presentationTimeUs / 1000;
                            if (currentTimeMS >= startTimeMS && currentTimeMS <= endTimeMS) {
                                // The frame is awaited only when a listener is set and the time is
                                // in range. Frames before the start are not rendered, so no
                                // earlier frame leaves frameAvailable set for this wait.
                                awaitFrame();
                                try {
                                    // A failed latch is logged, and the listener is still called
                                    // for that time.
                                    texture.updateTexImage();
                                } catch (final Exception e) {
                                    Logger.debug(TAG, e.getLocalizedMessage());
                                }
                                listener.onFrame(currentTimeMS);
                            }
                        }
                        //按结束时间
                        if (bufferInfo.presentationTimeUs >= endTimeMS * 1000) {
                            outputEnded = true;
                            finished = true;
                            break;
                        }
                    }
                    // END_OF_STREAM also finishes decoding, which covers files that end before
                    // endTimeMS.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputEnded = true;
                        finished = true;
                    }

                } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                }
            }
        }
    }

    /**
     * Quits the frame thread and frees the codec and extractor that init made.
     */
    public void release() {
        // The null checks let release run after init failed partway; the SurfaceTexture and
        // Surface from the constructor are not released here.
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        if (decoder != null) {
            decoder.release();
        }
        if (extractor != null) {
            extractor.release();
        }
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public interface FrameListener {
        void onFrame(long currentTimeMS);
    }
}
