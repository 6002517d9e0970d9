package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Called when the soft keyboard height changes.
 */
public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
