package com.brirolio.imageeditor;

/**
 * Told when undo or redo becomes available.
 */
public interface UndoRedoListener {
    void onRedoEnabled();

    void onUndoEnabled();
}
