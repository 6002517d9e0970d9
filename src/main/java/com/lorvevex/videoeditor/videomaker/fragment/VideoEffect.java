/*
 * Holds one video effect entry: a display name, an EffectType, an animationType code starting at
 * -1 and a selection flag. Lombok @Data adds the accessors, equals, hashCode and toString not
 * written by hand. @NoArgsConstructor adds an empty constructor beside the two-argument one.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import com.brirolio.imageeditor.effect.EffectType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 视频效果
 */
@Data

@NoArgsConstructor
public class VideoEffect {
    public String videoEffectName;
    public int animationType = -1;
    public EffectType videoEffectType;
    public boolean isSelected = false;

    public VideoEffect(String name, EffectType type) {
        this.videoEffectName = name;
        videoEffectType = type;
    }

    public String getVideoEffectName() {
        return videoEffectName;
    }

    public int getAnimationType() {
        return animationType;
    }

    public EffectType getVideoEffectType() {
        return videoEffectType;
    }

    public boolean isSelected() {
        return isSelected;
    }
    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
