/*
 * Sharpen filter that pairs a SharpenParams holder with the DefaultShader program and forwards
 * strength, radius, offset, speed, angle and time. Each setter makes programId the current GL
 * program before updating the params. Only time is reshaped first, into seconds within a
 * one-minute cycle.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.SharpenParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class SharpenEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new SharpenParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    /**
     * Set strength of effect.
     *
     * @param strength target strength value.
     */
    public void setStrength(float strength) {
        // The cast assumes params holds the SharpenParams made by createParams; another type
        // throws ClassCastException.
        GLES20.glUseProgram(programId);
        ((SharpenParams) params).setStrength(strength);
    }

    /**
     * Set filter radius.
     *
     * @param radius target radius.
     */
    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((SharpenParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((SharpenParams) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        GLES20.glUseProgram(programId);
        ((SharpenParams) params).setSpeed(speed);
    }

    public void setAngle(float angle) {
        // The angle is passed on unchanged: it gets no wrapping and no unit conversion here,
        // unlike the time in setTime.
        GLES20.glUseProgram(programId);
        ((SharpenParams) params).setAngle(angle);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 3000 ms stays 3000 after the wrap and maps to about 3 seconds; 63000 ms gives
        // the same result.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((SharpenParams) params).setTime(time);
    }
}
