package com.brirolio.imageeditor.render.shader;

/**
 * Tints the frame with the hue radius (0..1 round the colour wheel), mixed in by strength.
 */
public class TintParams extends EffectParams {
    @Override
    protected String getBody() {
        // Hue to RGB: radius 0, 1/3 and 2/3 give red, green and blue; mixed in at most halfway.
        return "    vec3 t = clamp(abs(mod(uRadius * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);\n"
                + "    c.rgb = mix(c.rgb, t * lum * 1.5, uStrength * 0.5);\n";
    }
}
