package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.ops.EditLayer;

/**
 * Saves and restores the layers (stickers and texts) over the whole timeline with their concrete class.
 */
public class GlobalOperatorAdapter extends PolymorphicAdapter<EditLayer> {
    public GlobalOperatorAdapter() {
        // Construction adds EditLayer to the shared set of adapter bases.
        super(EditLayer.class);
    }
}
