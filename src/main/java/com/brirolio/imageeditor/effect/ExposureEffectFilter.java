/*
 * Exposure filter that pairs an ExposureParams2 holder with the DefaultShader program and exposes
 * strength, radius, offset, speed and time setters. Each setter makes programId the current GL
 * program and then forwards its value. Time is the only value rewritten first, from wrapped
 * milliseconds into seconds.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ExposureParams2;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class ExposureEffectFilter extends EffectFilter {

    @Override
    public EffectParams createParams() {
        // Every setter below casts params to ExposureParams2, so this factory and those casts must
        // name the same type, or the casts throw ClassCastException.
        return new ExposureParams2();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    /**
     * Set strength of exposure effect.
     *
     * @param strength target strength value.
     */
    public void setStrength(float strength) {
        GLES20.glUseProgram(programId);
        ((ExposureParams2) params).setStrength(strength);
    }

    /**
     * Set filter radius.
     *
     * @param radius target radius.
     */
    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((ExposureParams2) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((ExposureParams2) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        GLES20.glUseProgram(programId);
        ((ExposureParams2) params).setSpeed(speed);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 90000 ms wraps to 30000 and maps to about 30 seconds; 59999 ms maps to just
        // under 60.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((ExposureParams2) params).setTime(time);
    }
}
