package com.brirolio.imageeditor.operation;

/**
 * Dark corner (vignette), stored inverted: value 1..0 darkens the corners from not at all to fully.
 */
public class ShadowsOperation extends AdjustOperation {
    public ShadowsOperation() {
        super(1f);
    }

    @Override
    public int getTypeId() {
        return 10;
    }

    @Override
    protected String getBody() {
        // Distance is in texture coordinates, so the shape stretches with the frame. Pixels within
        // 0.25 of the centre never darken. A corner, about 0.71 away, gets about 98% of the
        // weight.
        return "    float d = distance(vTexCoord, vec2(0.5));\n"
                + "    c.rgb *= 1.0 - (1.0 - value) * smoothstep(0.25, 0.75, d);\n";
    }

    public static class Builder {
        public ShadowsOperation build() {
            return new ShadowsOperation();
        }
    }
}
