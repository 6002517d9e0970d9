package com.brirolio.imageeditor.effect;

/**
 * The video effects of the Effect tab, in tab order. NONE removes the clip's effect.
 */
public enum EffectType {
    NONE,
    BLUR,
    COLOR,
    CONTRAST,
    DISTORT,
    EMBOSS,
    EXPOSURE,
    GLOW,
    GRAIN,
    INVERT,
    MOSAIC,
    PIXELATE,
    SEPIA,
    SHARPEN,
    TINT,
    /**
     * TimedEffect.createFilter maps unlisted types to this one, so add new types there too.
     */
    VIGNETTE
}
