package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Text layout changes: alignment (0 middle, 1 left, 2 right), size, letter spacing and line
 * spacing.
 */
public interface SliderListener {
    void onAlignChanged(int align);

    void onTextSizeChanged(float textSize);

    void onLetterSpacingChanged(float letterSpacing);

    void onLineSpacingChanged(float lineSpacing);
}
