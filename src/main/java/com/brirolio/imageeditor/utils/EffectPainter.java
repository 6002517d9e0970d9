/*
 * Configures paints for drawing a text sticker and draws the shaped background behind it, using
 * style values read from a StickerItem. applyFillStyle and applyStrokeStyle set up the fill pass
 * and the outline pass of the text, and both load the font through applyTypeface. drawBackground
 * paints the selected shape inside the canvas. convertType and normalizeShape translate legacy
 * shape numbers into drawBackground's numbering, and normalizeShape also rewrites the item so that
 * a second call does nothing.
 */
package com.brirolio.imageeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;

import com.brirolio.imageeditor.ops.StickerItem;

public class EffectPainter {

    /**
     * Returns the current shape number for a legacy one without touching any item, so legacy 9
     * becomes 4, the pill. Any unlisted value, including 1, 3 and 4, falls back to 0. The listed
     * cases match normalizeShape.
     */
    public static int convertType(int oldShape) {
        switch (oldShape) {
            case 0:
                return 0;
            case 2:
                return 1;
            case 5:
                return 1;
            case 6:
                return 6;
            case 7:
                return 1;
            case 8:
                return 8;
            case 9:
                return 4;
            case 10:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * setColor runs before setAlpha because setColor also overwrites the alpha, and the reverse
     * order would lose the opacity. setFlags replaces every existing flag with anti-aliasing
     * alone.
     */
    public static void applyFillStyle(Context context, StickerItem item, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(80);
        paint.setColor(item.getTextColor());
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShadowLayer(item.getShadowRadius(), item.getShadowDx(), item.getShadowDy(), Color.BLACK);
        // Opacity is a 0–1 fraction scaled to a 0–255 alpha, so 0.5 rounds 127.5 up to 128.
        int textAlpha = Math.round(item.getOpacity() * 255);
        paint.setAlpha(textAlpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The stored spacing is in hundredths of an em, so 50 becomes 0.5. setLetterSpacing
            // exists only from API 21, and older devices keep the default spacing.
            float spacing = item.getLetterSpacing() / 100;
            paint.setLetterSpacing(spacing);
        }
        applyTypeface(context, paint, item);
    }

    /**
     * Does the same setup as applyFillStyle but for the outline, with round joins and the item's
     * stroke width and color.
     */
    public static void applyStrokeStyle(Context context, StickerItem item, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(item.getStrokeWidth());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(80);
        // Color.parseColor throws IllegalArgumentException if the stored string cannot be parsed.
        paint.setColor(Color.parseColor(item.getStrokeColor()));
        paint.setShadowLayer(item.getShadowRadius(), item.getShadowDx(), item.getShadowDy(), Color.BLACK);
        int textAlpha = Math.round(item.getOpacity() * 255);
        paint.setAlpha(textAlpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float spacing = item.getLetterSpacing() / 100;
            paint.setLetterSpacing(spacing);
        }
        applyTypeface(context, paint, item);
    }

    /**
     * Loads the font from the fonts/ asset folder, using a fixed default file when the item has no
     * font name.
     */
    private static void applyTypeface(Context context, Paint paint, StickerItem item) {
        String fontName = item.getFontName();
        paint.setTypeface(
                Typeface.create(Typeface.createFromAsset(context.getAssets(), fontName != null
                                ? "fonts/" + item.getFontName()
                                : "fonts/UVNBinhDuong.TTF"),
                        Typeface.NORMAL)
        );
    }

    /**
     * Insets the shape 15 pixels from each edge, so a 200×100 canvas gets the box from (15,15) to
     * (185,85). force matters only for shape 0.
     */
    public static void drawBackground(Canvas canvas, StickerItem item, boolean force) {
        int shape = item.getShapeType();
        Paint effectPaint = new Paint();
        effectPaint.setAntiAlias(true);
        effectPaint.setDither(true);
        effectPaint.setStyle(Paint.Style.FILL);
        effectPaint.setColor(Color.parseColor(item.getShapeFromColor()));
        int left = 15;
        int right = canvas.getWidth() - 15;
        int top = 15;
        int bottom = canvas.getHeight() - 15;
        String startColor = item.getShapeFromColor();
        String endColor = item.getShapeToColor();
        // When the two colors differ, a vertical gradient from top to bottom replaces the flat
        // color.
        if (!startColor.equals(endColor)) {
            Shader shader = new LinearGradient(
                    left, top, left, bottom,
                    Color.parseColor(startColor), Color.parseColor(endColor),
                    Shader.TileMode.CLAMP);
            effectPaint.setShader(shader);
        }
        switch (shape) {
            // faint rectangle when forced, fully transparent otherwise
            case 0:
                effectPaint.setColor(
                        force ? Color.parseColor("#20000000") : Color.parseColor("#00000000")
                );
                canvas.drawRect(left, top, right, bottom, effectPaint);
                break;
            // solid rectangle
            case 1:
                canvas.drawRect(left, top, right, bottom, effectPaint);
                break;
            // half-transparent rectangle
            case 2:
                effectPaint.setAlpha(128);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bottom < canvas.getHeight()) {
                    canvas.drawRect(left, top, right, bottom, effectPaint);
                }
                break;
            // solid rounded rectangle
            case 3:
                // The float drawRoundRect overload exists only from API 21, so older devices draw
                // nothing for this shape. The same holds for shapes 2, 4 and 7.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bottom < canvas.getHeight()) {
                    canvas.drawRoundRect(left, top, right, bottom, 20, 20, effectPaint);
                }
                break;
            // solid pill style
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bottom < canvas.getHeight()) {
                    canvas.drawRoundRect(left, top, right, bottom, 60, 60, effectPaint);
                }
                break;
            // dash rectangle
            case 5:
                effectPaint.setStyle(Paint.Style.STROKE);
                effectPaint.setStrokeWidth(8);
                effectPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
                canvas.drawRect(left, top, right, bottom, effectPaint);
                break;
            // rectangle with slanted sides cut out
            case 6:
                // Fills the rectangle, then erases a 15-pixel triangle on each side with CLEAR
                // mode. This leaves a parallelogram whose left and right edges slant the same way.
                canvas.drawRect(left, top, right, bottom, effectPaint);
                Paint clearPaint = new Paint();
                clearPaint.setStyle(Paint.Style.FILL);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                Path path1 = new Path();
                path1.moveTo(left, top);
                path1.lineTo(left + 15, top);
                path1.lineTo(left, bottom);
                path1.lineTo(left, top);
                canvas.drawPath(path1, clearPaint);

                Path path2 = new Path();
                path2.moveTo(right, top);
                path2.lineTo(right, bottom);
                path2.lineTo(right - 15, bottom);
                path2.lineTo(right, top);
                canvas.drawPath(path2, clearPaint);
                break;
            // rounded border rectangle
            case 7:
                effectPaint.setStyle(Paint.Style.STROKE);
                effectPaint.setStrokeWidth(8);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bottom < canvas.getHeight()) {
                    canvas.drawRoundRect(left, top, right, bottom, 20, 20, effectPaint);
                }
                break;
            // border rectangle
            case 8:
                effectPaint.setStyle(Paint.Style.STROKE);
                effectPaint.setStrokeWidth(8);
                canvas.drawRect(left, top, right, bottom, effectPaint);
                break;
            // slanted border outline
            default:
                // Outlines the same parallelogram as shape 6, with corners rounded by
                // CornerPathEffect. Any shape number outside 0–8 lands here.
                effectPaint.setStyle(Paint.Style.STROKE);
                effectPaint.setStrokeWidth(8);
                effectPaint.setPathEffect(new CornerPathEffect(15));
                Path path = new Path();
                path.moveTo(left + 15, top);
                path.lineTo(right, top);
                path.lineTo(right - 15, bottom);
                path.lineTo(left, bottom);
                path.close();
                canvas.drawPath(path, effectPaint);
        }
    }

    /**
     * Converts a legacy shape value of the layer into the current background shape
     * and clears the legacy value.
     *
     * @param item layer to migrate
     */
    public static void normalizeShape(StickerItem item) {
        int oldShape = item.getLegacyShape();
        if (oldShape == 0) {
            return;
        }
        // Clearing the legacy value first makes the migration one-shot.
        item.setLegacyShape(0);
        // A visible stroke color gets a fixed 15-pixel outline, while an empty or fully
        // transparent color gets none.
        if (!item.getStrokeColor().isEmpty() && !item.getStrokeColor().equals("#00000000")) {
            item.setStrokeWidth(15);
        } else {
            item.setStrokeWidth(0);
        }
        // Unlisted values leave the shape type unchanged, unlike convertType's fallback to 0.
        switch (oldShape) {
            case 1:
            case 3:
            case 4:
                item.setShapeType(0);
                break;
            case 2:
                item.setShapeType(1);
                break;
            case 5:
                item.setShapeType(1);
                break;
            case 6:
                item.setShapeType(6);
                break;
            case 7:
                item.setShapeType(1);
                break;
            case 8:
                item.setShapeType(8);
                break;
            case 9:
                item.setShapeType(4);
                break;
            case 10:
                item.setShapeType(1);
                break;
            default:
                break;
        }
    }
}
