package com.brirolio.imageeditor;

import com.brirolio.imageeditor.render.RenderCallback;

/**
 * GL render target holding input/output textures that clips bind while drawing a frame.
 */
public interface RenderTarget {
    void initialize();

    void reset();

    void bindTexture(int name);

    void setCallback(RenderCallback callback);

    void releaseResources();

    void beginFrame();

    void endFrame();

    int getInputTextureId();

    int getOutputTextureId();

    int getSurfaceHeight();

    int getSurfaceWidth();

    /**
     * Textures for the outgoing and incoming clip while a transition draws.
     */
    int getTransitionFromTextureId();

    int getTransitionToTextureId();

    void onDestroy();

    void clear();

    void swapBuffers();
}
