package com.lorvevex.videoeditor.videomaker.listener;

import com.brirolio.imageeditor.layer.Layer;

/**
 * Called when the selected overlay changes; layer is null when nothing is selected.
 */
public interface ItemChangeListener {
    /**
     * Implementations must handle a null layer, which means nothing is selected.
     */
    void onItemChanged(Layer layer, boolean editable);
}
