package com.brirolio.imageeditor.render.shader;

/**
 * Tones the frame sepia, the weight swinging with time around strength.
 */
public class SepiaParams extends EffectParams {
    @Override
    protected String getBody() {
        // The weight runs from strength down to strength times (1 - radius) as the sine swings;
        // radius 0 holds it steady.
        return "    vec3 s = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n"
                + "            dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n"
                + "    c.rgb = mix(c.rgb, s, uStrength * (1.0 - uRadius * 0.5 * (1.0 + sin(phase + uAngle))));\n";
    }
}
