package com.lorvevex.videoeditor.videomaker.listener2;

import com.brirolio.imageeditor.ops.StickerItem;

/**
 * Receives menu item clicks and the final result of an image edit.
 */
public interface ImageEditListener {
    void onItemClicked(int index);
    void onEditResult(StickerItem item);
}
