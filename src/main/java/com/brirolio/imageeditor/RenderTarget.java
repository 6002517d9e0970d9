/*
 * Abstracts a GL drawing surface that clips render into: context and frame control, buffer swaps,
 * the ids of the input, output and transition textures, switching offscreen passes, and the
 * surface size.
 */
package com.brirolio.imageeditor;

import com.brirolio.imageeditor.render.RenderCallback;

public interface RenderTarget {
    void release();

    void reset();

    void bindTexture(int name);

    void setCallback(RenderCallback callback);

    void swapBuffers();

    void beginFrame();

    void makeCurrent();

    int getInputTextureId();

    int getOutputTextureId();

    int getSurfaceHeight();

    int getSurfaceWidth();

    int getTransitionFromTextureId();

    int getTransitionToTextureId();

    void bindDefaultFrameBuffer();

    void endOffscreen();

    void beginOffscreen();
}
