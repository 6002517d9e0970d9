/*
 * Blurs with an even average of 17 samples: the pixel itself plus four steps either side along x
 * and along y, out to radius × amount × 10 texels.
 */
package com.brirolio.imageeditor.render.shader;

/**
 * Blurs the frame over a radius of up to 10 texels, scaled by amount.
 */
public class BlurParams extends EffectParams {
    @Override
    protected String getBody() {
        // Example: radius 0.5 and amount 1 reach 5 texels, in steps of 1.25, 2.5, 3.75 and 5. The
        // 17 is the centre plus 16 taps.
        return "    vec2 r = uTexel * uRadius * uAmount * 10.0;\n"
                + "    vec4 s = c;\n"
                + "    for (int i = 1; i <= 4; i++) {\n"
                + "        float f = float(i) / 4.0;\n"
                + "        s += texture2D(uTexture, uv + vec2(r.x * f, 0.0)) + texture2D(uTexture, uv - vec2(r.x * f, 0.0));\n"
                + "        s += texture2D(uTexture, uv + vec2(0.0, r.y * f)) + texture2D(uTexture, uv - vec2(0.0, r.y * f));\n"
                + "    }\n"
                + "    c = s / 17.0;\n";
    }
}
