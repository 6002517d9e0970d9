package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.transitions.TransitionEffect;

/**
 * Saves and restores the transition at the end of a clip with their concrete class.
 */
public class TransitionAdapter extends PolymorphicAdapter<TransitionEffect> {
    public TransitionAdapter() {
        super(TransitionEffect.class);
    }
}
