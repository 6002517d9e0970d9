package com.brirolio.imageeditor.render.shader;

/**
 * Pulses the contrast once a second, by up to half of strength.
 */
public class ContrastParams extends EffectParams {
    @Override
    protected String getBody() {
        // The factor swings between 1 ± 0.5 * uStrength, one cycle per second. At strength 1 that
        // is 0.5 to 1.5.
        return "    c.rgb = (c.rgb - 0.5) * (1.0 + 0.5 * uStrength * sin(uTime * 6.2831853)) + 0.5;\n";
    }
}
