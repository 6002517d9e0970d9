package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.ops.EditItem;

/**
 * Saves and restores the operations of a clip with their concrete class.
 */
public class OperatorAdapter extends PolymorphicAdapter<EditItem> {
    public OperatorAdapter() {
        // Construction adds EditItem to the shared set of adapter bases.
        super(EditItem.class);
    }
}
