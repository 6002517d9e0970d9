package com.brirolio.imageeditor.render.shader;

/**
 * Shows the frame as tiles of a twentieth of its width, each with a thin dark seam.
 */
public class MosaicParams extends EffectParams {
    @Override
    protected String getBody() {
        // Cell height is scaled by width over height so tiles stay square; the seam darkens 30% in
        // each cell's outer 5%.
        return "    vec2 cell = vec2(0.05, 0.05 * uTexel.y / uTexel.x);\n"
                + "    vec2 q = (floor(uv / cell) + 0.5) * cell;\n"
                + "    c = texture2D(uTexture, q);\n"
                + "    vec2 f = abs(fract(uv / cell) - 0.5);\n"
                + "    c.rgb *= 1.0 - 0.3 * step(0.45, max(f.x, f.y));\n";
    }
}
