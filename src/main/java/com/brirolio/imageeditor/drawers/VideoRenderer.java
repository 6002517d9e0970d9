package com.brirolio.imageeditor.drawers;

import android.opengl.GLES11Ext;

/**
 * Draws the external (OES) texture a decoder's SurfaceTexture fills; its rows run top-down like a
 * bitmap's.
 */
public class VideoRenderer extends BaseRenderer {
    @Override
    protected String getFragmentShader() {
        // The extension line must come first for samplerExternalOES to compile. A sampler2D cannot
        // read an OES texture.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES uTexture;\n"
                + "uniform float uAlpha;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
                + "}\n";
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
