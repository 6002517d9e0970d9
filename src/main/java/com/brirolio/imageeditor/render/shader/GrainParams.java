package com.brirolio.imageeditor.render.shader;

/**
 * Adds film grain that changes with time.
 */
public class GrainParams extends EffectParams {
    @Override
    protected String getBody() {
        // fract(uTime) reseeds the hash each frame; at full strength the grain spans ±0.1.
        return "    float n = fract(sin(dot(uv + fract(uTime), vec2(12.9898, 78.233))) * 43758.5453);\n"
                + "    c.rgb += (n - 0.5) * 0.2 * uStrength;\n";
    }
}
