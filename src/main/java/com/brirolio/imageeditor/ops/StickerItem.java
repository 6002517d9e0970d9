/*
 * Paints a text layer into a bitmap. createBitmap sizes the bitmap from the widest line, the line
 * count and a margin wide enough for stroke and shadow. It draws the background shape in a layer
 * faded by alpha, then each line with optional outline, aligned by alignIndex. copy transfers
 * every text field after the base Layer fields.
 */
package com.brirolio.imageeditor.ops;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.brirolio.imageeditor.layer.Layer;
import com.brirolio.imageeditor.utils.EffectPainter;

import lombok.Getter;
import lombok.Setter;

/**
 * A text layer: its bitmap is the text painted with its font, colours (a vertical gradient from
 * fromColor to toColor), stroke, shadow and background shape. Colours are "#AARRGGBB" strings;
 * letter and line spacing are in hundredths of the text size.
 */
@Getter
@Setter
public class StickerItem extends Layer {
    /**
     * At this size and scaleFactor 1 the text is painted at 80 px.
     */
    private static final float DEFAULT_TEXT_SIZE = 15f;
    private static final int PADDING = 30;

    private String fontName;
    private float textSize = DEFAULT_TEXT_SIZE;
    private float scaleFactor = 1f;
    private int alignIndex;
    private float letterSpacing;
    private float lineSpacing;
    private String fromColor = "#FFFFFFFF";
    private String toColor = "#FFFFFFFF";
    private String strokeColor = "#00000000";
    private float strokeWidth;
    private int shapeType;
    private String shapeFromColor = "#00000000";
    private String shapeToColor = "#00000000";
    private int labelType;
    /**
     * In createBitmap, alpha fades only the background shape, not the text.
     */
    private float alpha = 1f;
    private float opacity = 1f;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private int legacyShape;

    /**
     * Copies the layer and every text field into target.
     */
    public static void copy(StickerItem source, StickerItem target) {
        // The colours are Strings, so sharing the references between source and target is
        // harmless.
        Layer.copyFields(source, target);
        target.fontName = source.fontName;
        target.textSize = source.textSize;
        target.scaleFactor = source.scaleFactor;
        target.alignIndex = source.alignIndex;
        target.letterSpacing = source.letterSpacing;
        target.lineSpacing = source.lineSpacing;
        target.fromColor = source.fromColor;
        target.toColor = source.toColor;
        target.strokeColor = source.strokeColor;
        target.strokeWidth = source.strokeWidth;
        target.shapeType = source.shapeType;
        target.shapeFromColor = source.shapeFromColor;
        target.shapeToColor = source.shapeToColor;
        target.labelType = source.labelType;
        target.alpha = source.alpha;
        target.opacity = source.opacity;
        target.shadowDx = source.shadowDx;
        target.shadowDy = source.shadowDy;
        target.shadowRadius = source.shadowRadius;
        target.legacyShape = source.legacyShape;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setFont(String fontName) {
        this.fontName = fontName;
    }

    public void setSize(float textSize) {
        this.textSize = textSize;
    }

    public float getFontScale() {
        return scaleFactor;
    }

    /**
     * 0 middle, 1 left, 2 right.
     */
    public int getTextAlign() {
        return alignIndex;
    }

    public int getTextColor() {
        return Color.parseColor(fromColor);
    }

    /**
     * The time at which the text shows complete: its start, after its entrance animation.
     */
    public long getPreviewTime() {
        // The entrance is capped at the layer's duration. Example: start 1000, animation 800 and
        // duration 500 give 1500; with no animation the result is the start.
        long shown = animation == null ? 0 : Math.min(animation.getDuration(), getDuration());
        return startTime + shown;
    }

    /**
     * Paints the text into a new bitmap. forceBackground shows the faint box of shape 0 (while the
     * text is edited).
     */
    public Bitmap createBitmap(boolean forceBackground) {
        EffectPainter.normalizeShape(this);
        Paint fill = new Paint();
        EffectPainter.applyFillStyle(context, this, fill);
        Paint stroke = new Paint();
        EffectPainter.applyStrokeStyle(context, this, stroke);
        // Example: textSize 30 with scaleFactor 1 gives 80 × 2 = 160 px.
        float size = 80f * scaleFactor * textSize / DEFAULT_TEXT_SIZE;
        fill.setTextSize(size);
        stroke.setTextSize(size);

        // The limit −1 keeps trailing empty lines, so "a\n" counts as two lines and keeps height
        // for the empty one.
        String[] lines = (text == null ? "" : text).split("\n", -1);
        Paint.FontMetrics metrics = fill.getFontMetrics();
        // Example: lineSpacing 50 at size 80 adds 40 px between baselines.
        float lineHeight = metrics.descent - metrics.ascent + lineSpacing * size / 100f;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, fill.measureText(line));
        }
        // Widens the border so the outline, the shadow blur and the larger shadow offset are not
        // clipped. Example: stroke 4, radius 6 and offsets −3 and 2 give 30 + 13 = 43.
        int margin = PADDING + Math.round(strokeWidth + shadowRadius
                + Math.max(Math.abs(shadowDx), Math.abs(shadowDy)));
        // Bitmap.createBitmap rejects sizes of zero or less, so each side is kept at least 1 px.
        int bitmapWidth = Math.max(1, Math.round(textWidth) + 2 * margin);
        int bitmapHeight = Math.max(1, Math.round(lineHeight * lines.length) + 2 * margin);
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // restore() merges the layer back at alpha × 255, which fades the shape without touching
        // the text drawn later.
        canvas.saveLayerAlpha(0, 0, bitmapWidth, bitmapHeight, Math.round(alpha * 255));
        EffectPainter.drawBackground(canvas, this, forceBackground);
        canvas.restore();

        // The gradient runs from the top margin to the bottom margin across all the lines
        // together.
        if (!fromColor.equals(toColor)) {
            fill.setShader(new LinearGradient(0, margin, 0, bitmapHeight - margin,
                    Color.parseColor(fromColor), Color.parseColor(toColor), Shader.TileMode.CLAMP));
        }
        // ascent is negative, so the first baseline sits |ascent| below the top margin.
        float y = margin - metrics.ascent;
        for (String line : lines) {
            float lineWidth = fill.measureText(line);
            float x;
            if (alignIndex == 1) {
                x = margin;
            } else if (alignIndex == 2) {
                x = bitmapWidth - margin - lineWidth;
            } else {
                x = (bitmapWidth - lineWidth) / 2f;
            }
            // The outline is drawn first so that the fill covers its inner half.
            if (strokeWidth > 0) {
                canvas.drawText(line, x, y, stroke);
            }
            canvas.drawText(line, x, y, fill);
            y += lineHeight;
        }
        return result;
    }

    public static class Builder {
        private final StickerItem item = new StickerItem();

        public Builder position(float x, float y) {
            item.offsetX = x;
            item.offsetY = y;
            return this;
        }

        public Builder text(String text) {
            item.text = text;
            return this;
        }

        public Builder time(long startTime, long endTime) {
            item.startTime = startTime;
            item.endTime = endTime;
            return this;
        }

        public StickerItem build() {
            return item;
        }
    }
}
