package com.brirolio.imageeditor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.brirolio.imageeditor.render.RenderCallback;
import com.brirolio.imageeditor.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Render target of an export: an H.264 encoder fed through its input surface, whose output is
 * written to an mp4 by a muxer. Clips draw here like on the preview view (same framebuffer and
 * texture slots); each swapBuffers encodes one frame at the presentation time last set.
 */
public class ExportSurface implements RenderTarget {
    private static final String TAG = "ExportSurface";
    private static final String MIME = "video/avc";
    /**
     * The encoder configuration requires a frame rate. The actual frame times come from
     * setPresentationTime.
     */
    private static final int FRAME_RATE = 25;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Poll wait of 10 ms, used only when draining at end of stream.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * How often draining the last frames may find nothing before the encoder is given up, 3 s.
     */
    private static final int MAX_EMPTY_DRAINS = 300;

    private final ExportConfig config;
    private final MediaCodec encoder;
    private final Surface inputSurface;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until the encoder reports its output format, since the muxer cannot take a track
     * before that.
     */
    private int track = -1;
    private boolean muxerStarted;
    private long presentationTime;
    private int screenFrameBuffer;

    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface eglSurface;
    /**
     * Same layout as the preview view: slots 0 and 1 ping-pong, 2 and 3 transition from/to, 4
     * temporary.
     */
    private final int[] framebuffers = new int[1];
    private final int[] textures = new int[5];
    private int inputIndex = 0;
    private int outputIndex = 1;
    private int overrideIndex = -1;

    public ExportSurface(ExportConfig config) throws IOException {
        this.config = config;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, config.getWidth(), config.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate 0 asks for a default: 5 bits per pixel and second, e.g. 4.6 Mbit/s for 720p.
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate() > 0 ? config.getBitRate()
                : config.getWidth() * config.getHeight() * 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // A key frame every second, that is every 25 frames at FRAME_RATE.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be made between configure and start.
        inputSurface = encoder.createInputSurface();
        encoder.start();
        // Started only in drain, once the encoder's output format with its codec config is known.
        muxer = new MediaMuxer(config.getTargetFile().getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Creates the EGL window on the encoder's surface, sharing textures with the context current
     * on this thread, and its framebuffer and textures at the export size.
     */
    @Override
    public void setCallback(RenderCallback callback) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, count, 0);
        // Sharing with the current context lets clips draw textures made for the preview. Call
        // this on the render thread while the preview context is current.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(),
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        makeCurrent();

        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Allocates storage at the export size, with no pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, config.getWidth(), config.getHeight(), 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // These textures have no mipmaps, so the min filter must not use them, or the texture
            // is incomplete.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * bindDefaultFrameBuffer binds this id. It is 0 until set.
     */
    public void setScreenFrameBuffer(int frameBuffer) {
        this.screenFrameBuffer = frameBuffer;
    }

    /**
     * Presentation time, in timeline ms, of the next frame swapped.
     */
    public void setPresentationTime(long timeMs) {
        this.presentationTime = timeMs;
    }

    @Override
    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /**
     * Encodes the frame drawn on the window and moves what the encoder has ready into the muxer.
     */
    @Override
    public void swapBuffers() {
        // Milliseconds to nanoseconds, e.g. 40 ms becomes 40,000,000 ns. The time must be set
        // before the swap it stamps.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTime * 1000000L);
        EGL14.eglSwapBuffers(display, eglSurface);
        // Non-blocking: takes only output already waiting, so the draw loop does not stall.
        drain(false);
        // Without a positive duration there is no fraction to report. Times past the end are
        // capped at 1.
        if (config.getDuration() > 0) {
            config.getCallback().setProgress(Math.min(1f, presentationTime * 1f / config.getDuration()));
        }
    }

    /**
     * Frees the GL objects and the EGL window and context; the shared display stays initialised
     * for the preview.
     */
    @Override
    public void release() {
        // GL deletes act on the current context, so this must run while this surface is still
        // current.
        GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
        GLES20.glDeleteTextures(textures.length, textures, 0);
        // Unbound first, because EGL defers destroying a surface or context that is still current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
    }

    /**
     * Ends the stream, writes the last frames and closes the file. Returns whether a video was
     * written.
     */
    public boolean finish() {
        boolean written = false;
        try {
            // Call after the last swapBuffers. The encoder then flushes and marks its last buffer
            // end-of-stream.
            encoder.signalEndOfInputStream();
            // Blocking drain of up to 3 s of empty polls, so the tail frames reach the muxer.
            drain(true);
            encoder.stop();
            // A muxer that never started has no track, and stopping it would throw. No encoded
            // format therefore means no video.
            if (muxerStarted) {
                muxer.stop();
                written = true;
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "Can not finish " + config.getTargetFile() + ": " + e.getMessage());
        } finally {
            // Released on every path, so the codec and the file handle don't outlive a failed
            // export. The object is unusable afterwards.
            encoder.release();
            inputSurface.release();
            muxer.release();
        }
        return written;
    }

    private void drain(boolean endOfStream) {
        int emptyDrains = 0;
        while (true) {
            // Waits 10 ms per poll only at end of stream. Otherwise it returns at once when
            // nothing is ready.
            int index = encoder.dequeueOutputBuffer(bufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Mid-stream, the first empty poll ends the drain. At end of stream, only the
                // 301st does.
                if (!endOfStream || ++emptyDrains > MAX_EMPTY_DRAINS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Reported before the first encoded frame. Its format carries the codec config
                // that the muxer writes.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // The codec config is already in the format given to the muxer.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                // Frames that arrive before the muxer started are dropped.
                if (bufferInfo.size > 0 && muxerStarted && data != null) {
                    // The muxer reads from position to limit, so both must frame exactly this
                    // sample.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(track, data, bufferInfo);
                }
                // Every dequeued buffer goes back, written or not, or the encoder runs out of
                // output buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    @Override
    public void reset() {
        // After a pass, the output just written becomes the next pass's input. While offscreen,
        // both ids resolve to one slot, so the pair is left alone.
        if (overrideIndex == -1) {
            int i = inputIndex;
            inputIndex = outputIndex;
            outputIndex = i;
        }
    }

    @Override
    public void bindTexture(int texture) {
        // Makes texture the colour target of the bound framebuffer, so beginFrame must come first.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    }

    @Override
    public void beginFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
    }

    @Override
    public int getInputTextureId() {
        return textures[overrideIndex != -1 ? overrideIndex : inputIndex];
    }

    @Override
    public int getOutputTextureId() {
        return textures[overrideIndex != -1 ? overrideIndex : outputIndex];
    }

    @Override
    public int getSurfaceHeight() {
        return config.getHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return config.getWidth();
    }

    @Override
    public int getTransitionFromTextureId() {
        return textures[2];
    }

    @Override
    public int getTransitionToTextureId() {
        return textures[3];
    }

    @Override
    public void bindDefaultFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, screenFrameBuffer);
    }

    @Override
    public void beginOffscreen() {
        // Input and output both resolve to slot 3, the transition-to texture, until endOffscreen.
        overrideIndex = 3;
    }

    @Override
    public void endOffscreen() {
        overrideIndex = -1;
    }
}
