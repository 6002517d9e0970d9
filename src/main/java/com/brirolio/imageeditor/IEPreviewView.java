package com.brirolio.imageeditor;

import android.content.Context;
import android.opengl.GLES20;
import android.view.TextureView;

import com.brirolio.imageeditor.render.GLRenderer;
import com.brirolio.imageeditor.render.RenderCallback;
import com.brirolio.imageeditor.render.RenderLifecycle;

public class IEPreviewView extends TextureView implements RenderTarget {
    private GLRenderer renderer;
    /**
     * One framebuffer whose color attachment is switched between textures through bindTexture.
     */
    private final int[] framebuffers = new int[1];
    /**
     * Slots 0 and 1 are ping-pong input/output, 2 and 3 are transition from/to, 4 is temporary.
     */
    private final int[] textures = new int[5];
    private int inputIndex = 0;
    private int outputIndex = 1;
    // Texture used as both input and output, or -1 to alternate between inputIndex and outputIndex
    private int overrideIndex = -1;

    public IEPreviewView(Context context) {
        super(context);
    }

    private void createFramebuffers() {
        int[] iArr = this.framebuffers;
        GLES20.glGenFramebuffers(iArr.length, iArr, 0);
    }

    private void createTextures() {
        int[] iArr = this.textures;
        GLES20.glGenTextures(iArr.length, iArr, 0);
        for (int i : this.textures) {
            GLES20.glBindTexture(3553, i);
            // Each texture is allocated at the current view size; a later resize does not change
            // it.
            GLES20.glTexImage2D(3553, 0, 6408, getWidth(), getHeight(), 0, 6408, 5121, null);
            GLES20.glTexParameterf(3553, 10241, 9728.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLES20.glBindTexture(3553, 0);
        }
    }

    private void deleteFramebuffers() {
        int[] iArr = this.framebuffers;
        GLES20.glDeleteFramebuffers(iArr.length, iArr, 0);
    }

    @Override
    public void release() {
        deleteFramebuffers();
        GLRenderer gLRenderer = this.renderer;
        if (gLRenderer != null) {
            gLRenderer.release();
        }
    }

    @Override
    public void reset() {
        // The input and output slots are swapped only while no override is set.
        if (this.overrideIndex == -1) {
            int i = this.inputIndex;
            this.inputIndex = this.outputIndex;
            this.outputIndex = i;
        }
    }

    @Override
    public void bindTexture(int texture) {
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, texture, 0);
    }

    @Override
    public void setCallback(RenderCallback callback) {
        GLRenderer gLRenderer = new GLRenderer(callback, getSurfaceTexture());
        this.renderer = gLRenderer;
        gLRenderer.makeCurrent();
        createFramebuffers();
        createTextures();
    }

    @Override
    public void swapBuffers() {
        RenderLifecycle renderLifecycle = this.renderer;
        if (renderLifecycle != null) {
            renderLifecycle.swapBuffers();
        }
    }

    @Override
    public void beginFrame() {
        GLES20.glBindFramebuffer(36160, this.framebuffers[0]);
    }

    @Override
    public void makeCurrent() {
        RenderLifecycle renderLifecycle = this.renderer;
        if (renderLifecycle != null) {
            renderLifecycle.makeCurrent();
        }
    }

    @Override
    public int getInputTextureId() {
        int i = this.overrideIndex;
        if (i != -1) {
            int[] iArr = this.textures;
            return iArr[i];
        }
        int[] iArr2 = this.textures;
        return iArr2[this.inputIndex];
    }

    @Override
    public int getOutputTextureId() {
        int i = this.overrideIndex;
        if (i != -1) {
            return this.textures[i];
        }
        int[] iArr = this.textures;
        return iArr[this.outputIndex];
    }

    @Override
    public int getSurfaceHeight() {
        return getHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return getWidth();
    }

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
        GLES20.glBindFramebuffer(36160, 0);
    }

    @Override
    public void endOffscreen() {
        this.overrideIndex = -1;
    }

    @Override
    public void beginOffscreen() {
        // From here on, input and output both map to texture slot 3 until endOffscreen() is called.
        this.overrideIndex = 3;
    }
}
