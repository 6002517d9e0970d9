/*
 * A plain View built in code whose only setup is the shape_stroke_gray background.
 */
package com.lorvevex.videoeditor.videomaker.ui.view.drag;

import android.content.Context;
import android.view.View;

import com.lorvevex.videoeditor.videomaker.R;

public final class StrokeGrayView extends View {
    public StrokeGrayView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.shape_stroke_gray);
    }
}
