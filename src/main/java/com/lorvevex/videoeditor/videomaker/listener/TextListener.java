package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Called when a font is picked.
 */
public interface TextListener {
    void onTextChanged2(String fontName);
}
