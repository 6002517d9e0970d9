/*
 * A TextureView that serves as a RenderTarget. setCallback creates a GLRenderer on the view's
 * SurfaceTexture, makes its context current, and allocates one framebuffer and five view-sized
 * RGBA textures. Slots 0 and 1 alternate as input and output of successive passes, 2 and 3 hold
 * the transition sources, and 4 is temporary. Drawing into a texture takes beginFrame to bind the
 * framebuffer, then bindTexture to attach the target; bindDefaultFrameBuffer goes back to the
 * on-screen surface.
 */
package com.brirolio.imageeditor;

import android.content.Context;
import android.opengl.GLES20;
import android.view.TextureView;

import com.brirolio.imageeditor.render.GLRenderer;
import com.brirolio.imageeditor.render.RenderCallback;

public class IEPreviewView extends TextureView implements RenderTarget {
    private GLRenderer renderer;
    private final int[] framebuffers = new int[1];
    private final int[] textures = new int[5];
    /**
     * Slots in textures for the current pass; reset() swaps them.
     */
    private int inputIndex = 0;
    private int outputIndex = 1;
    // Texture used as both input and output, or -1 to alternate between inputIndex and outputIndex
    private int overrideIndex = -1;

    public IEPreviewView(Context context) {
        super(context);
    }

    private void createFramebuffers() {
        GLES20.glGenFramebuffers(this.framebuffers.length, this.framebuffers, 0);
    }

    /**
     * Must run with the context current and after the view has a size, since each texture is
     * allocated at getWidth() x getHeight() with no pixel data. Nothing in this class reallocates
     * them if the view is resized later. Clamping at the edges is what OpenGL ES 2.0 requires for
     * sampling non-power-of-two sizes.
     */
    private void createTextures() {
        GLES20.glGenTextures(this.textures.length, this.textures, 0);
        for (int i : this.textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    private void deleteFramebuffers() {
        GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
    }

    @Override
    public void release() {
        deleteFramebuffers();
        if (this.renderer != null) {
            this.renderer.release();
        }
    }

    /**
     * Swaps input and output so the texture just written becomes the next pass's input; for
     * example, input 0 and output 1 become input 1 and output 0. While offscreen, both point at
     * slot 3 and no swap happens.
     */
    @Override
    public void reset() {
        if (this.overrideIndex == -1) {
            int i = this.inputIndex;
            this.inputIndex = this.outputIndex;
            this.outputIndex = i;
        }
    }

    @Override
    public void bindTexture(int texture) {
        // Attaches the texture as the color target of whichever framebuffer is bound, so
        // beginFrame must come first.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    }

    /**
     * The view's SurfaceTexture must already exist. The context is made current before any GL
     * object is generated, since the glGen calls need a current context.
     */
    @Override
    public void setCallback(RenderCallback callback) {
        this.renderer = new GLRenderer(callback, getSurfaceTexture());
        this.renderer.makeCurrent();
        createFramebuffers();
        createTextures();
    }

    @Override
    public void swapBuffers() {
        if (this.renderer != null) {
            this.renderer.swapBuffers();
        }
    }

    @Override
    public void beginFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
    }

    @Override
    public void makeCurrent() {
        if (this.renderer != null) {
            this.renderer.makeCurrent();
        }
    }

    @Override
    public int getInputTextureId() {
        int i = this.overrideIndex;
        if (i != -1) {
            return this.textures[i];
        }
        return this.textures[this.inputIndex];
    }

    @Override
    public int getOutputTextureId() {
        int i = this.overrideIndex;
        if (i != -1) {
            return this.textures[i];
        }
        return this.textures[this.outputIndex];
    }

    @Override
    public int getSurfaceHeight() {
        return getHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return getWidth();
    }

    /**
     * Not part of the interface, so slot 4 is reachable only through this type.
     */
    public int getTemporaryTextureId() {
        return this.textures[4];
    }

    @Override
    public int getTransitionFromTextureId() {
        return this.textures[2];
    }

    @Override
    public int getTransitionToTextureId() {
        return this.textures[3];
    }

    @Override
    public void bindDefaultFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void endOffscreen() {
        // Returns to the alternating pair in the state it had before beginOffscreen, because
        // reset() did not swap in the meantime.
        this.overrideIndex = -1;
    }

    @Override
    public void beginOffscreen() {
        // From here on, input and output both map to texture slot 3 until endOffscreen() is called.
        this.overrideIndex = 3;
    }
}
