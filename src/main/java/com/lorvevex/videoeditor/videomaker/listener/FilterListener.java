package com.lorvevex.videoeditor.videomaker.listener;

import com.brirolio.imageeditor.animation.AnimationType;

/**
 * Called when a text animation is chosen.
 */
public interface FilterListener {
    /**
     * Receives the chosen type, the same type that AnimationEvent carries.
     */
    void onTextAnimationSelected(AnimationType animationType);
}
