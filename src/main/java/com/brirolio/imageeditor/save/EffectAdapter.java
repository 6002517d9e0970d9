package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.effect.timed.TimedEffect;

/**
 * Saves and restores the video effect of a clip with their concrete class.
 */
public class EffectAdapter extends PolymorphicAdapter<TimedEffect> {
    public EffectAdapter() {
        // Construction adds TimedEffect to the shared set of adapter bases.
        super(TimedEffect.class);
    }
}
