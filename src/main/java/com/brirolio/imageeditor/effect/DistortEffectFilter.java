/*
 * Distort filter that pairs a DistortParams holder with the DefaultShader program and forwards
 * strength, radius, offset, speed and time. Each setter first binds programId as the current GL
 * program. Only time is converted: its milliseconds are wrapped and rescaled before they reach the
 * params.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.DistortParams;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class DistortEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new DistortParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    public void setStrength(float strength) {
        // The cast assumes params holds the DistortParams made by createParams; another type
        // throws ClassCastException.
        GLES20.glUseProgram(programId);
        ((DistortParams) params).setStrength(strength);
    }

    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((DistortParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((DistortParams) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        GLES20.glUseProgram(programId);
        ((DistortParams) params).setSpeed(speed);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // At exactly 60000 ms the wrap gives 0, so the forwarded time restarts at 0 instead of
        // reaching 60.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((DistortParams) params).setTime(time);
    }
}
