/*
 * Turns the hue by (value − 1)·π radians about the grey axis, using Rodrigues' rotation formula,
 * so the default 1 leaves the colours as they are.
 */
package com.brirolio.imageeditor.operation;

/**
 * Hue: value 0..2 turns the hue by (value - 1) half turns, 1 leaves the frame.
 */
public class SharpnessOperation extends AdjustOperation {
    public SharpnessOperation() {
        super(1f);
    }

    @Override
    public int getTypeId() {
        return 14;
    }

    @Override
    protected String getBody() {
        // k is the unit grey axis (1/√3 ≈ 0.57735 per channel). Value 1.5 gives a = π/2, a quarter
        // turn. A grey pixel does not move, because cross(k, c) is zero and the last term gives
        // back c.
        return "    float a = (value - 1.0) * 3.14159265;\n"
                + "    vec3 k = vec3(0.57735);\n"
                + "    c.rgb = c.rgb * cos(a) + cross(k, c.rgb) * sin(a) + k * dot(k, c.rgb) * (1.0 - cos(a));\n";
    }

    public static class Builder {
        public SharpnessOperation build() {
            return new SharpnessOperation();
        }
    }
}
