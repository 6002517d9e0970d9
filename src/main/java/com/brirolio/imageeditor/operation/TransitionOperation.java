/*
 * Holds a lookup-table filter as saved fields (code, asset path, intensity) plus a transient
 * bitmap and GL texture. prepare() decodes the bitmap from assets when it is missing and marks the
 * texture for rebuilding. render() uploads the table once, then makes one pass in which
 * setUniforms binds it on texture unit 1. Without a bitmap, render() leaves the frame untouched.
 */
package com.brirolio.imageeditor.operation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.brirolio.imageeditor.utils.TextureManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Filter tab's colour filter: every pixel is mapped through a lookup table (a 512x512 bitmap
 * of 8x8 tiles of 64x64, blue picks the tile, red and green the cell) and mixed with the original
 * by intensity 0..1.
 */
public class TransitionOperation extends EffectItem {
    private String code;
    private String assetPath;
    private float intensity = 1f;
    /**
     * Transient, so it is lost in a Gson copy; prepare() reloads it from assetPath.
     */
    private transient Bitmap bitmap;
    /**
     * -1 means the table is not uploaded yet; render() creates the texture when it sees -1.
     */
    private transient int lutTexture = -1;

    public String getCode() {
        return code;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * A filter for another clip: the same table, code and intensity.
     */
    public TransitionOperation copy(Context context) {
        // The copy shares the same Bitmap object but keeps lutTexture at -1, so it uploads its own
        // texture on its first render.
        TransitionOperation copy = new TransitionOperation();
        copy.context = context;
        copy.code = code;
        copy.assetPath = assetPath;
        copy.intensity = intensity;
        copy.bitmap = bitmap;
        return copy;
    }

    /**
     * Reloads the table bitmap from the assets when only the saved fields are set.
     */
    @Override
    public void prepare() {
        // Forces a fresh upload on the next render, even when the bitmap is already loaded.
        lutTexture = -1;
        // Decodes only when all three hold. A failed open leaves bitmap null, and so does a stream
        // BitmapFactory cannot decode; render() then skips the filter.
        if (bitmap == null && assetPath != null && context != null) {
            try (InputStream in = context.getAssets().open(assetPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void render() {
        // No pass means no texture swap, so the clip's input stays as the frame.
        if (bitmap == null) {
            return;
        }
        // The upload happens at first render, once the GL context is in use, and is reused for
        // every later frame.
        if (lutTexture == -1) {
            lutTexture = TextureManager.createTexture(bitmap, -1);
        }
        pass();
    }

    @Override
    protected String getFragmentShader() {
        // Example: blue 0.5 gives 31.5, so tiles 31 (column 7, row 3) and 32 (column 0, row 4) are
        // sampled and blended half and half. cell insets by half a texel, so red 0 and red 1 land
        // on the centres of a tile's first and last texel.
        return "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform sampler2D uLookup;\n"
                + "uniform float uIntensity;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(uTexture, vTexCoord);\n"
                + "    float blue = c.b * 63.0;\n"
                + "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
                + "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
                + "    vec2 cell = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;\n"
                + "    vec4 l1 = texture2D(uLookup, q1 * 0.125 + cell);\n"
                + "    vec4 l2 = texture2D(uLookup, q2 * 0.125 + cell);\n"
                + "    vec4 l = mix(l1, l2, fract(blue));\n"
                + "    gl_FragColor = mix(c, vec4(l.rgb, c.a), uIntensity);\n"
                + "}\n";
    }

    @Override
    protected void setUniforms(int program) {
        // The table goes on unit 1 because pass() has already bound the frame on unit 0. Unit 0 is
        // made active again afterwards so that later binds do not replace the table.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLookup"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uIntensity"), intensity);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public static class Builder {
        /**
         * build() returns this one instance, so reusing a Builder hands out the same object again.
         */
        private final TransitionOperation operation = new TransitionOperation();

        public Builder setContext(Context context) {
            operation.context = context;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            operation.bitmap = bitmap;
            return this;
        }

        public Builder setAssetPath(String assetPath) {
            operation.assetPath = assetPath;
            return this;
        }

        public Builder setIntensity(float intensity) {
            operation.intensity = intensity;
            return this;
        }

        public Builder setCode(String code) {
            operation.code = code;
            return this;
        }

        public TransitionOperation build() {
            return operation;
        }
    }
}
