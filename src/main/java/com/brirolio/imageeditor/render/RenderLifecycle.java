package com.brirolio.imageeditor.render;

/**
 * The EGL side of a render surface: make its context current and present a finished frame.
 */
public interface RenderLifecycle {
    void makeCurrent();

    /**
     * Presents the frame drawn while this surface's context was current.
     */
    void swapBuffers();
}
