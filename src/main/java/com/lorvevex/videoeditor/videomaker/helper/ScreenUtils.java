package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // When there is no WindowManager, the metrics stay unfilled and the width returned is 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            // Same rule as getScreenWidth: without a WindowManager this returns 0.
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * Height over width; above 1.5 the screen counts as tall.
     */
    public static float getScreenRatio(Context context) {
        // Float division: 2340 / 1080 gives about 2.17. A width of 0 gives Infinity, or NaN when
        // the height is also 0, and never throws.
        return (float) getScreenHeight(context) / getScreenWidth(context);
    }

    /**
     * The timeline's padding width is the screen width; half of it goes before the start and half
     * after the end.
     */
    public static int getPaddingWidth(Context context) {
        // Example: on a 1080 px screen, 540 px go before the start and 540 px after the end.
        return getScreenWidth(context);
    }
}
