/*
 * Vignette filter with no setters of its own. It only overrides the two factory methods, returning
 * a new VignetteParams holder and a new DefaultShader on each call.
 */
package com.brirolio.imageeditor.effect;

import com.brirolio.imageeditor.render.shader.DefaultShader;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;
import com.brirolio.imageeditor.render.shader.VignetteParams;

public class VignetteEffectFilter extends EffectFilter {

    @Override
    public EffectParams createParams() {
        return new VignetteParams();
    }

    @Override
    public ShaderProgram createShader() {
        return new DefaultShader();
    }
}
