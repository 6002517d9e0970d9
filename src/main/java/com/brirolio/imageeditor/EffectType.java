package com.brirolio.imageeditor;

/**
 * What a clip draws behind itself: its own frame blurred, a colour, an image or a gradient.
 */
public enum EffectType {
    /**
     * Not effect.EffectType, which lists the video effects of the Effect tab.
     */
    BLUR, COLOUR, IMAGE, GRADIENT
}
