package com.brirolio.imageeditor.ops;

/**
 * An operation drawn over the whole timeline that follows the current time.
 */
public abstract class EditLayer extends EditItem {
    /**
     * Timeline time of the frame being drawn; not saved.
     */
    protected transient long time;

    public void setTime(long time) {
        this.time = time;
    }
}
