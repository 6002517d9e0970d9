/*
 * Callbacks a text style tab fires, one for each kind of change: border width and colour, text
 * colour, opacity, shape, label and shadow.
 */
package com.lorvevex.videoeditor.videomaker.listener;

import com.lorvevex.videoeditor.videomaker.model.LabelParameter;
import com.lorvevex.videoeditor.videomaker.model.ShadowParameter;
import com.lorvevex.videoeditor.videomaker.model.ShapePicker;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;

/**
 * Text style changes from the style tabs.
 */
public interface StyleListener {
    /**
     * Border width and border colour come through separate callbacks, so an implementer must
     * combine them.
     */
    void onBorderWidthChanged(int borderWidth);

    void onTextColorSelected(TextPickerColor color);

    void onAlphaChanged(int alpha);

    void onShapeSelected(ShapePicker picker);

    void onLabelChanged(LabelParameter labelParameter);

    void onBorderColorSelected(TextPickerColor color);

    void onShadowChanged(ShadowParameter shadowParameter);
}
