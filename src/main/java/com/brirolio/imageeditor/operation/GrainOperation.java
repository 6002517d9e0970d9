package com.brirolio.imageeditor.operation;

/**
 * Warm: value -0.25..0.25 shifts red up and blue down (cooler below 0), 0 leaves the frame.
 */
public class GrainOperation extends AdjustOperation {
    public GrainOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 13;
    }

    @Override
    protected String getBody() {
        // Green is untouched. At value 0.25, red rises and blue falls by a quarter of full scale.
        return "    c.r += value;\n"
                + "    c.b -= value;\n";
    }

    public static class Builder {
        public GrainOperation build() {
            return new GrainOperation();
        }
    }
}
