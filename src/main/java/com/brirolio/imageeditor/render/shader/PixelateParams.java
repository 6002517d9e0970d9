package com.brirolio.imageeditor.render.shader;

/**
 * Pixelates the frame in blocks of up to 32 texels, by strength.
 */
public class PixelateParams extends EffectParams {
    @Override
    protected String getBody() {
        // max keeps a block at least one texel; each block shows its centre colour.
        return "    vec2 block = uTexel * max(1.0, uStrength * 32.0);\n"
                + "    c = texture2D(uTexture, (floor(uv / block) + 0.5) * block);\n";
    }
}
