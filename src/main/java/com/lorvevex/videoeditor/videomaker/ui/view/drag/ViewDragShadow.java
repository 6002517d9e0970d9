/*
 * Supplies a drag shadow shrunk to one pixel, so a drag started with it shows almost nothing under
 * the finger.
 */
package com.lorvevex.videoeditor.videomaker.ui.view.drag;

import android.graphics.Point;
import android.view.View;

/**
 * 创建拖动过程中显示的shadow
 */

public final class ViewDragShadow extends View.DragShadowBuilder {
    private View view;

    public ViewDragShadow(View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        if (outShadowSize != null) {
            // The touch point is set only when a size point was given; (0,0) pins the one-pixel
            // shadow's corner to the finger.
            outShadowSize.set(1, 1);
            if (outShadowTouchPoint != null) {
                outShadowTouchPoint.set(0, 0);
            }
        }
    }
}
