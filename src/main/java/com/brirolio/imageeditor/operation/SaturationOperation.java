/*
 * Sets saturation by mixing each pixel between its grey level lum and its own colour; the default
 * 1 returns the pixel unchanged.
 */
package com.brirolio.imageeditor.operation;

/**
 * Saturation: value 0..2 from grey to doubled colour, 1 leaves the frame.
 */
public class SaturationOperation extends AdjustOperation {
    public SaturationOperation() {
        super(1f);
    }

    @Override
    public int getTypeId() {
        return 8;
    }

    @Override
    protected String getBody() {
        // Example: value 0 gives plain grey lum, and value 2 gives 2c − lum, which pushes each
        // channel away from grey.
        return "    c.rgb = mix(vec3(lum), c.rgb, value);\n";
    }

    public static class Builder {
        public SaturationOperation build() {
            return new SaturationOperation();
        }
    }
}
