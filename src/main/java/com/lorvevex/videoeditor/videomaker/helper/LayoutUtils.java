/*
 * Sizes a view as a square whose side is the screen width divided by dividerWidth, e.g. 1080 / 3
 * gives 360 by 360 pixels.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LayoutUtils {

    public static void setSquareLayout(View view, Context context, int dividerWidth) {
        int width = ScreenUtils.getScreenWidth(context) / dividerWidth;
        view.setLayoutParams(new ConstraintLayout.LayoutParams(width, width));
    }

}
