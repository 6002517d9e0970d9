package com.brirolio.imageeditor.drawers;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture as a quad into a viewport box. Textures keep the bitmap row order (first row
 * at v = 0) in every offscreen texture; only a draw to the window flips them upright.
 */
public abstract class BaseRenderer {
    /**
     * Shared vertex stage: a transformed quad with texture coordinates.
     */
    public static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMatrix * aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Shared read-only identity matrix for drawQuad(int).
     */
    private static final float[] IDENTITY = new float[16];
    /**
     * Triangle-strip corners in clip space: bottom-left, bottom-right, top-left, top-right.
     * FULL_COORDS pairs each with the same texture corner, so v = 0 lands at the bottom.
     */
    private static final FloatBuffer QUAD = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private static final FloatBuffer FULL_COORDS = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    protected int program;
    protected float cropLeft;
    protected float cropTop;
    protected float cropRight;
    protected float cropBottom;
    protected float alpha = 1f;

    protected abstract String getFragmentShader();

    protected abstract int getTextureTarget();

    /**
     * Fractions cut from each side of the texture.
     */
    public void setCrop(float left, float top, float right, float bottom) {
        cropLeft = left;
        cropTop = top;
        cropRight = right;
        cropBottom = bottom;
    }

    public void resetCrop() {
        setCrop(0f, 0f, 0f, 0f);
    }

    /**
     * Opacity the next draws multiply the (premultiplied) texture by.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Draws texture into the box (x, y, width, height) in GL pixels, scaled about its centre,
     * moved by (offsetX, offsetY) in box units and turned by rotation degrees, clockwise as shown.
     * offscreen is true for a texture target and false for the window, which shows the frame
     * upright.
     */
    public void draw(int texture, int x, int y, int width, int height, boolean offscreen,
                     float scaleX, float scaleY, float offsetX, float offsetY, float rotation) {
        // Built on the first draw, on the GL thread with its context current. 0 means not built
        // yet.
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, getFragmentShader());
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Window rows run bottom-up, so this flip shows the bitmap-ordered texture upright.
        if (!offscreen) {
            Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
        }
        // Applied to vertices in reverse order: scale, then rotate, then move. The box spans 2
        // units, so offsetX 0.5 moves it a quarter of its width.
        Matrix.translateM(matrix, 0, offsetX, offsetY, 0f);
        Matrix.rotateM(matrix, 0, rotation, 0f, 0f, 1f);
        Matrix.scaleM(matrix, 0, scaleX, scaleY, 1f);
        // The kept part is stretched over the whole box, e.g. crop left 0.1 and right 0.2 samples
        // u from 0.1 to 0.8.
        float[] coords = {
                cropLeft, cropTop, 1f - cropRight, cropTop,
                cropLeft, 1f - cropBottom, 1f - cropRight, 1f - cropBottom
        };
        // Maps clip space -1..1 onto the box. The viewport stays set after this draw.
        GLES20.glViewport(x, y, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);
        drawQuad(program, matrix, buffer(coords));
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * Compiles and links a program from the two shader sources.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting after the link only marks the shaders for deletion. They live on with the
        // program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Draws the full viewport with the program in use, untransformed and uncropped.
     */
    public static void drawQuad(int program) {
        // The caller must have the program in use, with its other uniforms already set.
        drawQuad(program, IDENTITY, FULL_COORDS);
    }

    private static void drawQuad(int program, float[] matrix, FloatBuffer coords) {
        // These names must match the shader sources: uMatrix, aPosition and aTexCoord.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // GL reads from the buffer's position, so the shared buffers are rewound before every
        // draw.
        QUAD.position(0);
        coords.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static FloatBuffer buffer(float[] values) {
        // Direct and in native order because GL reads it outside the Java heap, at 4 bytes per
        // float.
        FloatBuffer result = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        result.put(values).position(0);
        return result;
    }
}
