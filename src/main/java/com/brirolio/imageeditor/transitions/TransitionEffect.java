/*
 * render() builds its GL program once, from the shared vertex shader and a fragment shader joined
 * from HEADER, the group body for the id and FOOTER. It then binds the outgoing and incoming
 * textures, sets the uniforms and draws one quad. setClip() and setProgress() must come first,
 * since render() reads the clip's textures and box and the stored progress. Name and id are the
 * only fields not marked transient.
 */
package com.brirolio.imageeditor.transitions;

import android.opengl.GLES20;

import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.drawers.BaseRenderer;

/**
 * The transition from a clip to the next one. render() draws one pass over the clip's box that
 * blends the outgoing frame into the incoming one by progress (0..1). The id picks the shader: ids
 * 0-12 are the basic group, 13-22 filter, 23-34 freestyle, 35-45 illusion, 46-56 shape and 57 on
 * thrilling; within a group the id's place picks the variant.
 */
public class TransitionEffect {
    /**
     * Ascending; group i runs from its start up to one below the next start, and the last group
     * has no upper bound.
     */
    private static final int[] GROUP_STARTS = {0, 13, 23, 35, 46, 57};
    /**
     * Every group body gets a (outgoing), b (incoming) and the plain cross-fade c, which the body
     * may overwrite.
     */
    private static final String HEADER = "precision mediump float;\n"
            + "uniform sampler2D uFrom;\n"
            + "uniform sampler2D uTo;\n"
            + "uniform float uProgress;\n"
            + "uniform float uVariant;\n"
            + "uniform float uRatio;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vec2 uv = vTexCoord;\n"
            + "    float p = uProgress;\n"
            + "    float v = uVariant;\n"
            + "    vec4 a = texture2D(uFrom, uv);\n"
            + "    vec4 b = texture2D(uTo, uv);\n"
            + "    vec4 c = mix(a, b, p);\n";
    /**
     * Each group body must leave its result in c.
     */
    private static final String FOOTER = "    gl_FragColor = c;\n"
            + "}\n";
    /**
     * getGroup() indexes this array, so its order must match GROUP_STARTS. In the basic body, v
     * 1-4 wipe along right, left, up and down, 5-8 push along the same directions, and 9 passes
     * through black. At v 10 the outgoing frame zooms in, at 11 and 12 it zooms out, and v 0
     * matches no branch and keeps the cross-fade.
     */
    private static final String[] GROUP_SHADERS = {
            // basic: fade, wipes, pushes, through black, zooms
            "    vec2 dir = vec2(0.0);\n"
                    + "    float k = mod(v - 1.0, 4.0);\n"
                    + "    if (k < 0.5) dir = vec2(1.0, 0.0); else if (k < 1.5) dir = vec2(-1.0, 0.0);\n"
                    + "    else if (k < 2.5) dir = vec2(0.0, 1.0); else dir = vec2(0.0, -1.0);\n"
                    + "    float along = dot(uv - 0.5, dir) + 0.5;\n"
                    + "    if (v > 0.5 && v < 4.5) c = along < p ? b : a;\n"
                    + "    else if (v > 4.5 && v < 8.5) {\n"
                    + "        vec2 q = uv + dir * p;\n"
                    + "        c = dot(q - 0.5, dir) > 0.5 ? texture2D(uTo, q - dir) : texture2D(uFrom, q);\n"
                    + "    } else if (v > 8.5 && v < 9.5) c = p < 0.5 ? a * (1.0 - 2.0 * p) : b * (2.0 * p - 1.0);\n"
                    + "    else if (v > 9.5) {\n"
                    + "        float z = v > 10.5 ? 1.0 - 0.5 * p : 1.0 + p;\n"
                    + "        c = mix(texture2D(uFrom, (uv - 0.5) / z + 0.5), b, p);\n"
                    + "    }\n",
            // filter: a cross-fade through a colour wash of the variant's hue
            "    vec3 hue = clamp(abs(mod(v / 10.0 * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);\n"
                    + "    float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
                    + "    c.rgb = mix(c.rgb, hue * lum * 1.5, sin(3.14159265 * p));\n",
            // freestyle: a circle opening from one of twelve places
            "    float ang = v / 12.0 * 6.2831853;\n"
                    + "    vec2 centre = v < 0.5 ? vec2(0.5) : vec2(0.5) + 0.35 * vec2(cos(ang), sin(ang));\n"
                    + "    vec2 d = (uv - centre) * vec2(uRatio, 1.0);\n"
                    + "    c = length(d) < p * (1.0 + uRatio) ? b : a;\n",
            // illusion: the outgoing frame zooms and twists away while the incoming one fades in
            "    float turn = (v - 5.0) * 0.1 * p;\n"
                    + "    vec2 d = (uv - 0.5) / (1.0 + p * (1.0 + mod(v, 3.0)));\n"
                    + "    d = vec2(d.x * cos(turn) - d.y * sin(turn), d.x * sin(turn) + d.y * cos(turn));\n"
                    + "    c = mix(texture2D(uFrom, d + 0.5), b, smoothstep(0.2, 1.0, p));\n",
            // shape: the incoming frame grows inside a shape (circle, diamond, square, cross, star)
            "    vec2 d = abs(uv - 0.5) * vec2(uRatio, 1.0) * 2.0;\n"
                    + "    float k = mod(v, 5.0);\n"
                    + "    float r;\n"
                    + "    if (k < 0.5) r = length(d);\n"
                    + "    else if (k < 1.5) r = d.x + d.y;\n"
                    + "    else if (k < 2.5) r = max(d.x, d.y);\n"
                    + "    else if (k < 3.5) r = min(d.x, d.y) * 2.0;\n"
                    + "    else r = length(d) * (0.8 + 0.2 * cos(5.0 * atan(d.y, d.x)));\n"
                    + "    c = r < p * (2.0 + uRatio) ? b : a;\n",
            // thrilling: a glitch that tears the rows and splits the colours around the cut
            "    float shake = sin(3.14159265 * p);\n"
                    + "    float row = floor(uv.y * (10.0 + v * 4.0));\n"
                    + "    float n = fract(sin(row * 12.9898 + floor(p * 20.0) * 78.233) * 43758.5453) - 0.5;\n"
                    + "    vec2 q = uv + vec2(n * 0.2 * shake, 0.0);\n"
                    + "    vec2 split = vec2(0.02 * shake, 0.0);\n"
                    + "    if (p < 0.5) c = vec4(texture2D(uFrom, q + split).r, texture2D(uFrom, q).g, texture2D(uFrom, q - split).b, 1.0);\n"
                    + "    else c = vec4(texture2D(uTo, q + split).r, texture2D(uTo, q).g, texture2D(uTo, q - split).b, 1.0);\n"
    };

    protected String name;
    protected int id;
    protected transient MediaClip clip;
    protected transient float progress;
    /**
     * 0 means not built yet.
     */
    protected transient int program;

    public TransitionEffect(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setClip(MediaClip clip) {
        this.clip = clip;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * The group (0 basic .. 5 thrilling) of the id.
     */
    int getGroup() {
        // Stops at the last start not above the id. For example, 40 gives group 3, 57 or more
        // gives group 5, and a negative id gives group 0.
        int group = 0;
        while (group + 1 < GROUP_STARTS.length && id >= GROUP_STARTS[group + 1]) {
            group++;
        }
        return group;
    }

    String getFragmentShader() {
        return HEADER + GROUP_SHADERS[getGroup()] + FOOTER;
    }

    public void render() {
        // Compiled on first render() because GL calls need a current context; later frames reuse
        // it.
        if (program == 0) {
            program = BaseRenderer.createProgram(BaseRenderer.VERTEX_SHADER, getFragmentShader());
        }
        // Keep this before the draw and swapTextures() after it; the pass draws between them.
        clip.attachTexture(clip.getOutputTextureId());
        // Draws only inside the clip's box, whose origin is GL's bottom-left corner.
        GLES20.glViewport(clip.getBoxLeft(), clip.getBoxBottom(),
                clip.getBoxWidth(), clip.getBoxHeight());
        GLES20.glUseProgram(program);
        // The outgoing frame goes on unit 0 and the incoming one on unit 1, matching the sampler
        // values 0 and 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, clip.getTransitionFromTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uFrom"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, clip.getTransitionToTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTo"), 1);
        // Leaves unit 0 active again for the GL code that follows.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uProgress"), progress);
        // The variant is the id's place in its group: id 40 gives 40 - 35 = 5. Filter spreads v
        // over the hue wheel, freestyle places the circle at one of twelve angles (v 0 in the
        // centre), illusion twists by (v - 5) * 0.1 * p, shape uses mod(v, 5), and thrilling tears
        // 10 + 4v rows.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVariant"), id - GROUP_STARTS[getGroup()]);
        // Math.max stops a zero height from dividing by zero; 1080 x 1920 gives 0.5625. The
        // freestyle and shape bodies scale x by this so their shapes stay round.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRatio"),
                clip.getBoxWidth() * 1f / Math.max(1, clip.getBoxHeight()));
        BaseRenderer.drawQuad(program);
        clip.swapTextures();
    }
}
