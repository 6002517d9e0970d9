/*
 * Contrast filter that pairs a ContrastParams holder with the DefaultShader program and exposes
 * strength and time setters. Each setter makes programId the current GL program before updating
 * the params.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.ContrastParams;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.utils.GeometryUtils;

public class ContrastEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new ContrastParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    /**
     * Set contrast level.
     *
     * @param strength target strength value.
     */
    public void setStrength(float strength) {
        GLES20.glUseProgram(programId);
        ((ContrastParams) params).setStrength(strength);
    }

    public void setTime(float time) {
        GLES20.glUseProgram(programId);
        // Wrap to a 60 second cycle and map milliseconds to seconds.
        time = time % 60000;
        // Example: 125000 ms wraps to 5000, and mapping 0..60000 onto 0..60 gives about 5 seconds.
        // The forwarded value repeats every 60000 ms of input.
        time = GeometryUtils.interpolateRounded(time, 0.0f, 60000.0f, 0.0f, 60.0f);
        ((ContrastParams) params).setTime(time);
    }
}
