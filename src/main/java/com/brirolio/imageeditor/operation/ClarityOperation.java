/*
 * Brightens the light tones: each channel gains value * 0.5, weighted by a smoothstep ramp of lum
 * from 0.5 to 1.0, so tones at or below 0.5 stay as they are.
 */
package com.brirolio.imageeditor.operation;

/**
 * Highlight: value 0..1 brightens the light tones, 0 leaves the frame.
 */
public class ClarityOperation extends AdjustOperation {
    public ClarityOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 12;
    }

    @Override
    protected String getBody() {
        // Example: lum 0.75 gives a ramp of 0.5, so value 1 adds 0.25 to each channel.
        return "    c.rgb += value * 0.5 * smoothstep(0.5, 1.0, lum);\n";
    }

    public static class Builder {
        public ClarityOperation build() {
            return new ClarityOperation();
        }
    }
}
