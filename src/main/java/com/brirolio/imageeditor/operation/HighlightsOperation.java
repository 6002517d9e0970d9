package com.brirolio.imageeditor.operation;

/**
 * Contrast: value 0.5..1.5 stretches the channels about mid grey, 1 leaves the frame.
 */
public class HighlightsOperation extends AdjustOperation {
    public HighlightsOperation() {
        super(1f);
    }

    @Override
    public int getTypeId() {
        return 7;
    }

    @Override
    protected String getBody() {
        // Mid grey 0.5 stays fixed. At value 1.5 a channel of 0.7 becomes 0.8, and 0.3 becomes
        // 0.2.
        return "    c.rgb = (c.rgb - 0.5) * value + 0.5;\n";
    }

    public static class Builder {
        public HighlightsOperation build() {
            return new HighlightsOperation();
        }
    }
}
