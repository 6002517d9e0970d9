package com.lorvevex.videoeditor.videomaker.listener;

/**
 * Text layout changes: alignment (0 middle, 1 left, 2 right), size, letter spacing and line
 * spacing.
 */
public interface SliderListener {
    void onIndexChanged(int index);

    void onWidthChanged(float width);

    void onOpacityChanged(float opacity);

    void onScaleChanged(float scale);
}
