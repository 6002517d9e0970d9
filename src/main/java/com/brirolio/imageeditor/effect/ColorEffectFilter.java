/*
 * Color filter that pairs a ColorParams holder with the DefaultShader program and forwards mode,
 * strength, radius, offset, speed, angle and time to it. Every setter first makes programId the
 * current GL program, so calls must run on a thread where the filter's GL context is current. Only
 * setTime changes its input before forwarding it.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.ColorParams;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class ColorEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new ColorParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    public void setMode(int mode) {
        GLES20.glUseProgram(programId);
        ((ColorParams) params).setMode(mode);
    }

    /**
     * Set strength of effect.
     *
     * @param strength target strength value.
     */
    public void setStrength(float strength) {
        GLES20.glUseProgram(programId);
        ((ColorParams) params).setStrength(strength);
    }

    /**
     * Set filter radius.
     *
     * @param radius target radius.
     */
    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((ColorParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((ColorParams) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        GLES20.glUseProgram(programId);
        ((ColorParams) params).setSpeed(speed);
    }

    public void setAngle(float angle) {
        GLES20.glUseProgram(programId);
        ((ColorParams) params).setAngle(angle);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 61500 ms wraps to 1500, and mapping 0..60000 onto 0..60 turns that into about
        // 1.5 seconds. A negative time keeps its sign under %, so -1500 stays -1500, which lies
        // below the source range.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((ColorParams) params).setTime(time);
    }
}
