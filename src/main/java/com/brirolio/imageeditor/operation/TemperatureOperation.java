/*
 * Sharpens with a Laplacian: each pixel gains value times the difference between four times itself
 * and its four direct neighbours, one uTexel step away; 0 leaves the frame.
 */
package com.brirolio.imageeditor.operation;

/**
 * Sharpen: value -1..1 adds (or removes) the difference to the four neighbours, 0 leaves the frame.
 */
public class TemperatureOperation extends AdjustOperation {
    public TemperatureOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 9;
    }

    @Override
    protected String getBody() {
        // On a flat area the neighbours add up to 4c, so nothing changes. Example: c = 0.6 with
        // neighbours of 0.5 and value 0.5 gives 0.6 + 0.5·(2.4 − 2.0) = 0.8.
        return "    vec3 n = texture2D(uTexture, vTexCoord + vec2(uTexel.x, 0.0)).rgb\n"
                + "            + texture2D(uTexture, vTexCoord - vec2(uTexel.x, 0.0)).rgb\n"
                + "            + texture2D(uTexture, vTexCoord + vec2(0.0, uTexel.y)).rgb\n"
                + "            + texture2D(uTexture, vTexCoord - vec2(0.0, uTexel.y)).rgb;\n"
                + "    c.rgb += value * (4.0 * c.rgb - n);\n";
    }

    public static class Builder {
        public TemperatureOperation build() {
            return new TemperatureOperation();
        }
    }
}
