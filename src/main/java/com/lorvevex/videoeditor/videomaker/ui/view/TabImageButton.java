package com.lorvevex.videoeditor.videomaker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Tab button of the text panel: the selected tab shows at full strength, the others dimmed.
 */
public class TabImageButton extends AppCompatImageButton {

    /**
     * Round(0.5 × 255) gives an image alpha of 128.
     */
    private static final float UNSELECTED_ALPHA = 0.5f;

    public TabImageButton(Context context) {
        super(context);
        // Both constructors start dimmed, and the tab shows full strength only once it is
        // selected.
        setImageAlpha(Math.round(UNSELECTED_ALPHA * 255));
    }

    public TabImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageAlpha(Math.round(UNSELECTED_ALPHA * 255));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only the image alpha changes; the background stays as it is.
        setImageAlpha(selected ? 255 : Math.round(UNSELECTED_ALPHA * 255));
    }
}
