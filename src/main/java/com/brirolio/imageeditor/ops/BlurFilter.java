/*
 * Gaussian blur done as two one-dimensional passes. render() alternates the transient vertical
 * flag between passes, and setUniforms turns that flag into the sampling direction. Because pass()
 * swaps the clip's textures, the vertical pass reads the result of the horizontal one.
 */
package com.brirolio.imageeditor.ops;

import android.opengl.GLES20;

/**
 * Separable gaussian blur of the frame: each iteration is one horizontal and one vertical pass.
 */
public class BlurFilter extends EditItem {
    public static final int GAUSSIAN = 0;

    private int type = GAUSSIAN;
    private int iterations = 1;
    private float sigma = 2f;
    /**
     * Written by render() just before each pass and read by setUniforms during it.
     */
    private transient boolean vertical;

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public void setSigma(float sigma) {
        this.sigma = sigma;
    }

    @Override
    public void render() {
        // Iterations of 0 or less make no pass, and the frame stays as it is. Each extra iteration
        // widens the blur further.
        for (int i = 0; i < iterations; i++) {
            vertical = false;
            pass();
            vertical = true;
            pass();
        }
    }

    @Override
    protected String getFragmentShader() {
        // Takes 13 taps from −6 to 6 texels and divides by the weight total, so overall brightness
        // is kept. Example: sigma 2 weights the tap at distance 3 by exp(−9/8) ≈ 0.32.
        return "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform vec2 uTexel;\n"
                + "uniform vec2 uDirection;\n"
                + "uniform float uSigma;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    float total = 0.0;\n"
                + "    for (int i = -6; i <= 6; i++) {\n"
                + "        float x = float(i);\n"
                + "        float w = exp(-x * x / (2.0 * uSigma * uSigma));\n"
                + "        sum += texture2D(uTexture, vTexCoord + uDirection * uTexel * x) * w;\n"
                + "        total += w;\n"
                + "    }\n"
                + "    gl_FragColor = sum / total;\n"
                + "}\n";
    }

    @Override
    protected void setUniforms(int program) {
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uDirection"),
                vertical ? 0f : 1f, vertical ? 1f : 0f);
        // The 0.1 floor keeps the exponent from dividing by zero. At 0.1 the outer weights are
        // about exp(−50), so the pass is nearly a copy.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSigma"), Math.max(sigma, 0.1f));
    }

    public static class Builder {
        private int type = GAUSSIAN;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public BlurFilter build() {
            BlurFilter filter = new BlurFilter();
            filter.type = type;
            return filter;
        }
    }
}
