package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;

public class DensityUtils {
    /**
     * Converts dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
