package com.brirolio.imageeditor.operation;

import com.brirolio.imageeditor.ops.EditItem;

/**
 * An operation with state that is not saved (bitmaps, GL objects); prepare() rebuilds it, for
 * example after a copy made through Gson.
 */
public abstract class EffectItem extends EditItem {
    /**
     * This must also drop anything tied to GL. TransitionOperation resets its texture id here.
     */
    public abstract void prepare();
}
