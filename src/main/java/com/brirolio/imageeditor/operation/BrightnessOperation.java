/*
 * Adds value to each RGB channel in the shader. It starts at the neutral 0, which leaves the frame
 * unchanged, and the AdjustOperation footer clamps the result to 0..1.
 */
package com.brirolio.imageeditor.operation;

/**
 * Brightness: value -0.2..0.2 is added to every channel, 0 leaves the frame.
 */
public class BrightnessOperation extends AdjustOperation {
    public BrightnessOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 6;
    }

    @Override
    protected String getBody() {
        return "    c.rgb += value;\n";
    }

    public static class Builder {
        public BrightnessOperation build() {
            return new BrightnessOperation();
        }
    }
}
