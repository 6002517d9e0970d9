package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Called when a font is picked.
 */
public interface TextListener {
    void onFontSelected(String fontName);
}
