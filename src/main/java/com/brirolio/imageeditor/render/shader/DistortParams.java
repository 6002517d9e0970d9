package com.brirolio.imageeditor.render.shader;

/**
 * Waves the rows sideways; radius sets the wave height and strength its weight.
 */
public class DistortParams extends EffectParams {
    @Override
    protected String getBody() {
        // 20 radians per unit of height is about 3.2 waves down the frame. At radius 0.5 and
        // strength 1, rows shift by up to 0.01 of the width.
        return "    vec2 w = uv + vec2(sin(uv.y * 20.0 + phase) * uRadius * 0.02 * uStrength, 0.0);\n"
                + "    c = texture2D(uTexture, w);\n";
    }
}
