package com.brirolio.imageeditor.tasks;

/**
 * Result of the audio merge stage: the merged audio file.
 */
public class TextTask extends Task {
    private final String text;

    /**
     * The stage's output path is stored as given, null included.
     */
    public TextTask(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
