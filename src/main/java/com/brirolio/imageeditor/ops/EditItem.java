package com.brirolio.imageeditor.ops;

import android.content.Context;
import android.opengl.GLES20;

import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.drawers.BaseRenderer;

/**
 * One operation on a clip's frame. render() is one GL pass: it draws the clip's input texture
 * through the operation's shader into the output texture over the clip's box, then swaps them.
 */
public abstract class EditItem {
    protected static final String COPY_SHADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    protected transient MediaClip clip;
    protected transient Context context;
    /**
     * It stays 0 until the first pass compiles it. Being transient, copies compile their own.
     */
    protected transient int program;

    public void setClip(MediaClip clip) {
        this.clip = clip;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The slot code EditorManager.getOperation looks an operation up by; 0 for no slot.
     */
    public int getTypeId() {
        return 0;
    }

    public void render() {
        pass();
    }

    protected String getFragmentShader() {
        return COPY_SHADER;
    }

    /**
     * Sets the shader's own uniforms while the program is in use.
     */
    protected void setUniforms(int program) {
    }

    /**
     * The program is built lazily because GL calls need the current context.
     */
    protected void pass() {
        if (program == 0) {
            program = BaseRenderer.createProgram(BaseRenderer.VERTEX_SHADER, getFragmentShader());
        }
        // Output is written while input is sampled. Reading and writing one texture in a single
        // draw is undefined in GL, hence the pair.
        clip.attachTexture(clip.getOutputTextureId());
        GLES20.glViewport(clip.getBoxLeft(), clip.getBoxBottom(),
                clip.getBoxWidth(), clip.getBoxHeight());
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, clip.getInputTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexel"),
                1f / Math.max(1, clip.getBoxWidth()), 1f / Math.max(1, clip.getBoxHeight()));
        // This runs after the frame is bound to unit 0 and before the draw, with the program in
        // use.
        setUniforms(program);
        BaseRenderer.drawQuad(program);
        // After the swap, this result is the next pass's input, so operations chain in call order.
        clip.swapTextures();
    }
}
