package com.brirolio.imageeditor.operation;

/**
 * Gamma: value 0.5..1.5 is the gamma of the frame, 1 leaves the frame.
 */
public class ContrastOperation extends AdjustOperation {
    public ContrastOperation() {
        super(1f);
    }

    @Override
    public int getTypeId() {
        return 16;
    }

    @Override
    protected String getBody() {
        // Channels are clamped at 0 first, since pow of a negative base is undefined. Value 0.5
        // squares a channel, so 0.5 becomes 0.25.
        return "    c.rgb = pow(max(c.rgb, vec3(0.0)), vec3(1.0 / value));\n";
    }

    public static class Builder {
        public ContrastOperation build() {
            return new ContrastOperation();
        }
    }
}
