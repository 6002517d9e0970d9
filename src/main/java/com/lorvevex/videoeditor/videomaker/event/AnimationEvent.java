package com.lorvevex.videoeditor.videomaker.event;

import com.brirolio.imageeditor.animation.AnimationType;

import lombok.Data;

/**
 * Posted when a text or sticker animation is picked.
 */
@Data
public class AnimationEvent {
    AnimationType animation;
}
