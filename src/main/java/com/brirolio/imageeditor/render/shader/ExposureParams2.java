package com.brirolio.imageeditor.render.shader;

/**
 * Flashes the exposure up by strength on each swing of the clock.
 */
public class ExposureParams2 extends EffectParams {
    @Override
    protected String getBody() {
        // max drops the negative half of the swing, so exposure only ever brightens.
        return "    c.rgb *= 1.0 + uStrength * max(0.0, sin(phase)) * (1.0 + uRadius);\n";
    }
}
