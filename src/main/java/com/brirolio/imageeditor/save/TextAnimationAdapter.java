package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.animation.TextAnimation;

/**
 * Saves and restores the animations of a layer with their concrete class.
 */
public class TextAnimationAdapter extends PolymorphicAdapter<TextAnimation> {
    public TextAnimationAdapter() {
        super(TextAnimation.class);
    }
}
