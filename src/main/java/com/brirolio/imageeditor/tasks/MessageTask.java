package com.brirolio.imageeditor.tasks;

/**
 * Result of the video render stage: the rendered video file.
 */
public class MessageTask extends Task {
    private final String message;

    /**
     * The stage's output path is stored as given, null included.
     */
    public MessageTask(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
