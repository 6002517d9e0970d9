package com.brirolio.imageeditor.render.shader;

/**
 * Inverts the colours, mixed in by strength.
 */
public class InvertParams extends EffectParams {
    @Override
    protected String getBody() {
        // Strength 0 keeps the colour, 1 fully inverts, between blends linearly.
        return "    c.rgb = mix(c.rgb, 1.0 - c.rgb, uStrength);\n";
    }
}
