package com.brirolio.imageeditor.render.shader;

/**
 * Embosses the edges in grey, the relief moving with time, mixed in by strength.
 */
public class EmbossParams extends EffectParams {
    @Override
    protected String getBody() {
        // The offset grows with radius and swings with phase; adding grey 0.5 to the difference
        // gives the relief.
        return "    vec2 d = uTexel * (1.0 + uRadius * 4.0) * (1.0 + 0.5 * sin(phase));\n"
                + "    vec3 e = vec3(0.5) + texture2D(uTexture, uv - d).rgb - texture2D(uTexture, uv + d).rgb;\n"
                + "    c.rgb = mix(c.rgb, vec3(dot(e, vec3(0.299, 0.587, 0.114))), uStrength);\n";
    }
}
