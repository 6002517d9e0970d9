package com.lorvevex.videoeditor.videomaker.fragment;

import com.brirolio.imageeditor.animation.AnimationType;

/**
 * One effect entry. selectedIndex is -1 until a selection is set.
 */
public class EffectItem {
    /**
     * -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    public int type;
    public AnimationType effect;

    public EffectItem(int type, AnimationType resource) {
        this.type = type;
        effect = resource;
    }

    public int getType() {
        return type;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public AnimationType getEffect() {
        return effect;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
