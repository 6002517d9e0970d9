package com.brirolio.imageeditor.render.shader;

/**
 * Adds a soft glow of the bright parts around a radius, pulsing with time.
 */
public class GlowParams extends EffectParams {
    @Override
    protected String getBody() {
        // Only the part of the four-tap average above 0.5 glows, doubled back to 0..1; the pulse
        // swings between 0.5 and 1.
        return "    vec2 r = uTexel * (2.0 + uRadius * 8.0);\n"
                + "    vec3 g = vec3(0.0);\n"
                + "    g += texture2D(uTexture, uv + vec2(r.x, 0.0)).rgb + texture2D(uTexture, uv - vec2(r.x, 0.0)).rgb;\n"
                + "    g += texture2D(uTexture, uv + vec2(0.0, r.y)).rgb + texture2D(uTexture, uv - vec2(0.0, r.y)).rgb;\n"
                + "    g = max(g * 0.25 - 0.5, 0.0) * 2.0;\n"
                + "    c.rgb += g * uStrength * (0.75 + 0.25 * sin(uTime * 6.2831853 + uOffset));\n";
    }
}
