package com.brirolio.imageeditor.render.shader;

/**
 * Turns the hue round over time (mode 1: a band of width radius sweeping at angle), mixed in by strength.
 */
public class ColorParams extends EffectParams {
    @Override
    protected String getBody() {
        // Same grey-axis hue rotation as the Hue adjustment, turned by uAngle plus the time phase.
        // In mode 1, a band uRadius wide in uv.x moves right by 0.2 * uSpeed per second, and only
        // pixels inside it change.
        return "    float a = uAngle + phase;\n"
                + "    vec3 k = vec3(0.57735);\n"
                + "    vec3 h = c.rgb * cos(a) + cross(k, c.rgb) * sin(a) + k * dot(k, c.rgb) * (1.0 - cos(a));\n"
                + "    float m = uStrength;\n"
                + "    if (uMode == 1) {\n"
                + "        m *= step(abs(fract(uv.x - uTime * uSpeed * 0.2) - 0.5), uRadius * 0.5);\n"
                + "    }\n"
                + "    c.rgb = mix(c.rgb, h, m);\n";
    }
}
