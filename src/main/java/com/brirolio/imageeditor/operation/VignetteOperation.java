package com.brirolio.imageeditor.operation;

/**
 * Exposure: value -2..2 in stops, each stop doubles (or halves) the light, 0 leaves the frame.
 */
public class VignetteOperation extends AdjustOperation {
    public VignetteOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 15;
    }

    @Override
    protected String getBody() {
        return "    c.rgb *= pow(2.0, value);\n";
    }

    public static class Builder {
        public VignetteOperation build() {
            return new VignetteOperation();
        }
    }
}
