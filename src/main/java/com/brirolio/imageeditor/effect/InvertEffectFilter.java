/*
 * Invert filter that supplies an InvertParams holder and the DefaultShader program. Its one
 * setter, for strength, makes programId the current GL program and then forwards the value.
 */
package com.brirolio.imageeditor.effect;

import android.opengl.GLES20;
import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.InvertParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;

public class InvertEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new InvertParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }

    /**
     * Set strength of invert effect.
     *
     * @param strength target strength value.
     */
    public void setStrength(float strength) {
        // The cast relies on params being the InvertParams created by createParams.
        GLES20.glUseProgram(programId);
        ((InvertParams) params).setStrength(strength);
    }
}
