package com.brirolio.imageeditor.tasks;

/**
 * Result of the audio and video merge stage: the final video.
 */
public class LabelTask extends Task {
    private final String label;

    /**
     * The stage's output path is stored as given, null included.
     */
    public LabelTask(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
