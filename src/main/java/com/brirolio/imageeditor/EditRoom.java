package com.brirolio.imageeditor;

/**
 * Where the editor draws: the surface the clips and the layers over them currently render to,
 * the preview view or, while exporting, the encoder's surface. Without one nothing is drawn.
 */
public class EditRoom {
    /**
     * Set and cleared only on the render thread; null means drawFrame skips drawing.
     */
    private RenderTarget surface;

    public RenderTarget getSurface() {
        return surface;
    }

    public void setSurface(RenderTarget surface) {
        this.surface = surface;
    }
}
