package com.lorvevex.videoeditor.videomaker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder area of the test screen; the screen only looks it up.
 */
public class CustomDurationDetailView extends View {

    /**
     * Inflated from layout XML; it draws only what View draws by default.
     */
    public CustomDurationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
