/*
 * Renders two-line sticker text under each alignment index and checks where the short first line
 * lands horizontally: index 1 near the left, 0 in the middle band, 2 near the right.
 */
package com.brirolio.imageeditor.ops;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerItemTest {

    /**
     * Leftmost inked column of the short first line, as a fraction of the bitmap width.
     */
    private static float firstLineInk(int align) {
        StickerItem item = new StickerItem.Builder().text("I\nIIIIIIIIII").build();
        item.init(RuntimeEnvironment.getApplication());
        item.setAlignIndex(align);
        Bitmap bitmap = item.createBitmap(false);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Compares a one-pixel-wide column of the top half, where the first line sits, with a
            // blank transparent column; the first column that differs holds the first ink.
            if (!Bitmap.createBitmap(bitmap, x, 0, 1, bitmap.getHeight() / 2).sameAs(
                    Bitmap.createBitmap(1, bitmap.getHeight() / 2, Bitmap.Config.ARGB_8888))) {
                return x * 1f / bitmap.getWidth();
            }
        }
        // Returned when the top half has no ink at all.
        return -1f;
    }

    @Test
    public void textLinesFollowTheAlignment() {
        assertTrue(firstLineInk(1) < 0.3f);
        float middle = firstLineInk(0);
        assertTrue(middle > 0.3f && middle < 0.6f);
        assertTrue(firstLineInk(2) > 0.6f);
    }
}
