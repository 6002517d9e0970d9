/*
 * Glow filter that pairs a GlowParams holder with the DefaultShader program and forwards strength,
 * radius, offset and time, but has no speed setter. Each setter first makes programId the current
 * GL program. Time is wrapped to a 60000 ms cycle and rescaled to seconds before it is stored.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.GlowParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class GlowEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new GlowParams();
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
        ((GlowParams) params).setStrength(strength);
    }

    /**
     * Set filter radius.
     *
     * @param radius target radius.
     */
    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((GlowParams) params).setRadius(radius);
    }

    public void setOffset(float offset) {
        // The cast assumes params is the GlowParams created by createParams; another type throws
        // ClassCastException.
        GLES20.glUseProgram(programId);
        ((GlowParams) params).setOffset(offset);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 120000 ms wraps to 0 and maps to 0, the same as an input of 0.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((GlowParams) params).setTime(time);
    }
}
