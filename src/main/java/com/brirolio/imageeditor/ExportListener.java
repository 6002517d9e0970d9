package com.brirolio.imageeditor;

import java.io.File;

/**
 * Export callbacks with no-op defaults, so a subclass overrides only what it needs.
 */
public class ExportListener {
    /**
     * Every method is empty, so an override needs no call to super.
     */
    public void onExportFailed() {

    }

    /**
     * @param stage      index of the running stage
     * @param stageCount 1 without audio, 4 with audio
     * @param progress   fraction of the stage done, 0..1
     */
    public void onExportProgress(int stage, int stageCount, float progress) {

    }

    public void onExportSuccess(File outputFile) {

    }
}
