package com.brirolio.imageeditor;

/**
 * Callback base class with no-op defaults, so a subclass overrides only the events it needs.
 */
public class EditListener {
    public void onLoadStart(String startText) {

    }

    public void onLoadFinish() {

    }

    public void onSaveStart(String savePath) {

    }

    public void onSaveFinish() {

    }

    public void onError(String message) {

    }
}
