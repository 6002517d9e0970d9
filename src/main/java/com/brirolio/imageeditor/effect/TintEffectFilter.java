/*
 * Tint filter that supplies a TintParams holder and the DefaultShader program and exposes strength
 * and radius setters. Each setter makes programId the current GL program before forwarding its
 * value.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.render.shader.TintParams;

public class TintEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new TintParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    /**
     * Set strength of tint effect.
     *
     * @param strength target strength value.
     */
    public void setStrength(float strength) {
        // The cast relies on params being the TintParams created by createParams; another type
        // throws ClassCastException.
        GLES20.glUseProgram(programId);
        ((TintParams) params).setStrength(strength);
    }

    /**
     * Set filter radius.
     *
     * @param radius target radius.
     */
    public void setRadius(float radius) {
        GLES20.glUseProgram(programId);
        ((TintParams) params).setRadius(radius);
    }
}
