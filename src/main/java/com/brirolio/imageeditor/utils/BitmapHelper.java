package com.brirolio.imageeditor.utils;

import android.graphics.Bitmap;

public class BitmapHelper {
    /**
     * Longest side a sticker bitmap keeps.
     */
    private static final int MAX_SIZE = 512;

    /**
     * Scales the bitmap down, keeping its proportions, until its longest side is at most
     * MAX_SIZE; a smaller bitmap is copied. Either way the result is a new bitmap, so callers may recycle the source.
     */
    public static Bitmap resize(Bitmap bitmap) {
        // A 2048x1024 bitmap scales by 0.25 to 512x256; max(1) keeps a very thin side from
        // rounding to zero.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_SIZE) {
            return bitmap.copy(bitmap.getConfig(), false);
        }
        float scale = MAX_SIZE * 1f / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
