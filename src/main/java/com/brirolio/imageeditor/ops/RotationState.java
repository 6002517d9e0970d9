/*
 * Mirrors the clip horizontally, in one pass that swaps sampling x for 1 − x, but only when the
 * stored angle is exactly 180.
 */
package com.brirolio.imageeditor.ops;

import android.opengl.GLES20;

/**
 * The clip's flip: at 180 degrees the frame is mirrored horizontally.
 */
public class RotationState extends EditItem {
    private int angle;

    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public void render() {
        // Any other angle makes no pass and no texture swap, so the frame is untouched.
        if (angle == 180) {
            pass();
        }
    }

    @Override
    protected String getFragmentShader() {
        // Example: the output pixel at x 0.2 reads the source at x 0.8.
        return "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vec2(1.0 - vTexCoord.x, vTexCoord.y));\n"
                + "}\n";
    }

    public static class Builder {
        public RotationState build() {
            return new RotationState();
        }
    }
}
