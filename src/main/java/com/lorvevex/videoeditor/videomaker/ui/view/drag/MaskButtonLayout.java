/*
 * A ConstraintLayout that fills itself from item_mask_button and takes the shape_stroke_gray
 * background when built in code, and carries a touchLeft flag that callers set and read.
 */
package com.lorvevex.videoeditor.videomaker.ui.view.drag;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvevex.videoeditor.videomaker.R;

public final class MaskButtonLayout extends ConstraintLayout {

    /**
     * Defaults to false and changes only through setTouchLeft.
     */
    private boolean touchLeft;

    public final boolean getTouchLeft() {
        return this.touchLeft;
    }

    public final void setTouchLeft(boolean touchLeft) {
        this.touchLeft = touchLeft;
    }

    public MaskButtonLayout(Context context) {
        super(context);
        // Passing this as the root attaches the inflated children directly to this layout.
        ViewGroup.inflate(context, R.layout.item_mask_button, this);
        setBackgroundResource(R.drawable.shape_stroke_gray);
    }
}
