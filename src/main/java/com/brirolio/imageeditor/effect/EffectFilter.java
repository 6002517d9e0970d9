package com.brirolio.imageeditor.effect;

import com.brirolio.imageeditor.drawers.BaseRenderer;
import com.brirolio.imageeditor.render.shader.EffectParams;
import com.brirolio.imageeditor.render.shader.ShaderProgram;

/**
 * A video effect: a vertex stage (createShader) and uniform values with their fragment stage
 * (createParams), linked into programId on the GL thread by init().
 */
public abstract class EffectFilter {
    protected int programId;
    protected EffectParams params;

    public EffectFilter() {
        // createParams runs from this constructor, before subclass field initialisers, so it must
        // not rely on subclass fields.
        params = createParams();
    }

    public abstract EffectParams createParams();

    public abstract ShaderProgram createShader();

    /**
     * Links the program on first use and returns it.
     */
    public int init() {
        // A programId of 0 means not linked yet. Linking needs the GL thread with a context
        // current.
        if (programId == 0) {
            programId = BaseRenderer.createProgram(createShader().getVertexShader(),
                    params.getFragmentShader());
        }
        return programId;
    }

    /**
     * Effects without a clock ignore the time (milliseconds since the effect started).
     */
    public void setTime(float time) {
    }

    /**
     * Uploads the current values to the program in use.
     */
    public void apply() {
        params.apply(programId);
    }
}
