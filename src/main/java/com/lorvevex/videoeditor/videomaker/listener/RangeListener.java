package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Called when the soft keyboard height changes.
 */
public interface RangeListener {
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
