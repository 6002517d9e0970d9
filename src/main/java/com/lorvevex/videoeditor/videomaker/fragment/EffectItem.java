/*
 * Holds one effect choice for a list: an icon resource, an AnimationType and a selection index,
 * which starts at -1 until setSelectedIndex gives it a value.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import com.brirolio.imageeditor.animation.AnimationType;

public class EffectItem {
    public int selectedIndex = -1;
    public int iconRes;
    public AnimationType effect;

    public EffectItem(int iconRes, AnimationType effect) {
        this.iconRes = iconRes;
        this.effect = effect;
    }

    public int getIconRes() {
        return iconRes;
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
