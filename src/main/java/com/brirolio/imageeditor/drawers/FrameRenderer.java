package com.brirolio.imageeditor.drawers;

import android.opengl.GLES20;

/**
 * Draws a 2D texture (bitmaps and offscreen frames).
 */
public class FrameRenderer extends BaseRenderer {
    @Override
    protected String getFragmentShader() {
        // All four channels, colour included, are multiplied by uAlpha, so the texture is treated
        // as premultiplied.
        return "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform float uAlpha;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
                + "}\n";
    }

    @Override
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
