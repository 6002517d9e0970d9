/*
 * Holds the uniform values of an effect and builds its fragment shader by placing a subclass body
 * between a shared header and footer. The header gives the body uv, the pixel c, its luminance lum
 * and an animation phase, and the footer clamps colour into range. apply must run while the
 * program built from this shader is in use.
 */
package com.brirolio.imageeditor.render.shader;

import android.opengl.GLES20;

/**
 * Uniform values of an effect filter and its fragment stage. Each subclass supplies the lines
 * that turn the pixel c at uv into the output, with time in seconds.
 */
public abstract class EffectParams {
    /**
     * phase = time × speed × 2π + offset, so speed 1 completes one cycle per second. Example:
     * speed 0.5 at time 3 gives 3π. lum uses the BT.601 luma weights.
     */
    private static final String HEADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uTexel;\n"
            + "uniform int uMode;\n"
            + "uniform float uStrength;\n"
            + "uniform float uRadius;\n"
            + "uniform float uOffset;\n"
            + "uniform float uSpeed;\n"
            + "uniform float uAngle;\n"
            + "uniform float uTime;\n"
            + "uniform float uAmount;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vec2 uv = vTexCoord;\n"
            + "    vec4 c = texture2D(uTexture, uv);\n"
            + "    float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    float phase = uTime * uSpeed * 6.2831853 + uOffset;\n";
    /**
     * Only the colour is clamped to 0..1; alpha passes through as c.a.
     */
    private static final String FOOTER = "    gl_FragColor = vec4(clamp(c.rgb, 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * The defaults are mode 0, strength 1, radius 0.5, speed 1 and amount 1, with zero offset,
     * angle and time.
     */
    protected int mode;
    protected float strength = 1f;
    protected float radius = 0.5f;
    protected float offset;
    protected float speed = 1f;
    protected float angle;
    protected float time;
    protected float amount = 1f;

    protected abstract String getBody();

    public String getFragmentShader() {
        return HEADER + getBody() + FOOTER;
    }

    /**
     * Uploads the values to program, which must be in use.
     */
    public void apply(int program) {
        // Locations are looked up on every call. If a body leaves a uniform unused, its location
        // is −1, and GL ignores the upload.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMode"), mode);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uStrength"), strength);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRadius"), radius);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uOffset"), offset);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSpeed"), speed);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAngle"), angle);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uTime"), time);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAmount"), amount);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * In seconds; the header multiplies it by speed to get the phase.
     */
    public void setTime(float time) {
        this.time = time;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
