/*
 * Lifts the dark tones: each channel gains value * 0.5 times one minus a smoothstep of lum from 0
 * to 0.5, so tones at or above 0.5 are left alone.
 */
package com.brirolio.imageeditor.operation;

/**
 * Shadow: value 0..1 lifts the dark tones, 0 leaves the frame.
 */
public class VibranceOperation extends AdjustOperation {
    public VibranceOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 11;
    }

    @Override
    protected String getBody() {
        // Example: lum 0.25 gives smoothstep 0.5, so value 1 adds 0.25.
        return "    c.rgb += value * 0.5 * (1.0 - smoothstep(0.0, 0.5, lum));\n";
    }

    public static class Builder {
        public VibranceOperation build() {
            return new VibranceOperation();
        }
    }
}
