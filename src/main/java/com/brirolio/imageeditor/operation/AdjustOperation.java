package com.brirolio.imageeditor.operation;

import android.opengl.GLES20;

import com.brirolio.imageeditor.ops.EditItem;

/**
 * One adjustment of the Adjust tab: a full-frame shader with a single float uniform "value" in the
 * range the tab maps its bar onto. Shaders read the frame from uTexture at vTexCoord.
 */
public abstract class AdjustOperation extends EditItem {
    /**
     * Leaves main open; the body continues it and FOOTER closes it. lum uses the Rec. 601 luma
     * weights.
     */
    protected static final String HEADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uTexel;\n"
            + "uniform float value;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(uTexture, vTexCoord);\n"
            + "    float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n";
    /**
     * Colour is clamped to 0..1 once, after the body; alpha passes through unchanged.
     */
    protected static final String FOOTER = "    gl_FragColor = vec4(clamp(c.rgb, 0.0, 1.0), c.a);\n"
            + "}\n";

    protected float value;

    /**
     * The operation starts at its neutral setting.
     */
    protected AdjustOperation(float neutral) {
        value = neutral;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * The shader lines between reading the pixel c (with its luminance lum) and writing it.
     */
    protected abstract String getBody();

    @Override
    protected String getFragmentShader() {
        return HEADER + getBody() + FOOTER;
    }

    @Override
    protected void setUniforms(int program) {
        // glUniform1f writes to the program currently in use, so this must run after that program
        // is bound.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "value"), value);
    }
}
