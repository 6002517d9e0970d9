package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Called when a font is picked.
 */
public interface FontListener {
    void onFontSelected(String fontName);
}
