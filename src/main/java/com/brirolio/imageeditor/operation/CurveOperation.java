package com.brirolio.imageeditor.operation;

/**
 * Red curve: value 0..1 bends the red channel's tone curve upward, 0 leaves the frame.
 */
public class CurveOperation extends AdjustOperation {
    public CurveOperation() {
        super(0f);
    }

    @Override
    public int getTypeId() {
        return 23;
    }

    @Override
    protected String getBody() {
        // The exponent is 1/(1+value). At value 1 red 0.25 becomes its square root, 0.5.
        return "    c.r = pow(max(c.r, 0.0), 1.0 / (1.0 + value));\n";
    }
}
