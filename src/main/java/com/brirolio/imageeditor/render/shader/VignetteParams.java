/*
 * Multiplies colour by 1 minus strength times smoothstep(0.3, 0.8) of distance from centre.
 */
package com.brirolio.imageeditor.render.shader;

/**
 * Darkens the corners.
 */
public class VignetteParams extends EffectParams {
    @Override
    protected String getBody() {
        return "    c.rgb *= 1.0 - uStrength * smoothstep(0.3, 0.8, distance(uv, vec2(0.5)));\n";
    }
}
