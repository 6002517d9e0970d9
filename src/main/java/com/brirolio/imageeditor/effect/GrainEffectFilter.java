/*
 * Grain filter with no setters of its own. It only overrides the two factory methods, returning a
 * new GrainParams holder and a new DefaultShader on each call.
 */
package com.brirolio.imageeditor.effect;

import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.GrainParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;

public class GrainEffectFilter extends EffectFilter {
    @Override
    public EffectParams createParams() {
        return new GrainParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }
}
