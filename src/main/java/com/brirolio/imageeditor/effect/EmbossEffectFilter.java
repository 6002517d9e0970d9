/*
 * Emboss filter that pairs an EmbossParams holder with the DefaultShader program and forwards
 * strength, radius, offset, speed and time to it. Every setter first makes programId the current
 * GL program. Values pass through unchanged, except time, which is wrapped to a one-minute cycle
 * and rescaled from milliseconds to seconds.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.EmbossParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class EmbossEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new EmbossParams();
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
        GLES20.glUseProgram(programId);
        ((EmbossParams) params).setStrength(strength);
    }

    /**
     * Set filter radius.
     *
     * @param radius target radius.
     */
    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((EmbossParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        GLES20.glUseProgram(programId);
        ((EmbossParams) params).setOffset(offset);
    }

    public void setSpeed(float speed) {
        // The cast relies on params being the EmbossParams returned by createParams; any other
        // type throws ClassCastException.
        GLES20.glUseProgram(programId);
        ((EmbossParams) params).setSpeed(speed);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 30000 ms is unchanged by the wrap and maps to about 30, the middle of the 0..60
        // output range.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((EmbossParams) params).setTime(time);
    }
}
