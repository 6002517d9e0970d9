/*
 * Blur filter that supplies a BlurParams holder as its parameter object and exposes setters for
 * amount, radius, offset and speed. Each setter first makes programId the current GL program, then
 * forwards the value unchanged to the params object.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.BlurParams;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ExposureParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;

public class BlurEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new BlurParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new ExposureParams();
    }

    public void setAmount(float amount) {
        // The cast assumes params holds the BlurParams made by createParams; any other type throws
        // ClassCastException.
        GLES20.glUseProgram(programId);
        ((BlurParams) params).setAmount(amount);
    }

    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((BlurParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((BlurParams) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        GLES20.glUseProgram(programId);
        ((BlurParams) params).setSpeed(speed);
    }
}
