package com.lorvevex.videoeditor.videomaker.event;

import com.brirolio.imageeditor.ops.StickerItem;

import lombok.Data;

/**
 * Posted when the text item being edited changes.
 */
@Data
public class OperatorEvent {
    StickerItem operator;
}
