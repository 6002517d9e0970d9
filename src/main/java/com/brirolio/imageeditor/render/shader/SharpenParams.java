/*
 * Adds four times the pixel minus its four neighbours at distance r, a sharpening term whose
 * weight runs from 0 to uStrength with sin(phase + uAngle); uRadius 0 puts the neighbours one
 * texel away, uRadius 1 three texels.
 */
package com.brirolio.imageeditor.render.shader;

/**
 * Sharpens over a radius, the amount swinging with time around strength.
 */
public class SharpenParams extends EffectParams {
    @Override
    protected String getBody() {
        return "    vec2 r = uTexel * (1.0 + uRadius * 2.0);\n"
                + "    vec3 n = texture2D(uTexture, uv + vec2(r.x, 0.0)).rgb + texture2D(uTexture, uv - vec2(r.x, 0.0)).rgb\n"
                + "            + texture2D(uTexture, uv + vec2(0.0, r.y)).rgb + texture2D(uTexture, uv - vec2(0.0, r.y)).rgb;\n"
                + "    c.rgb += (4.0 * c.rgb - n) * uStrength * (0.5 + 0.5 * sin(phase + uAngle));\n";
    }
}
