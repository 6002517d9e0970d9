package com.brirolio.imageeditor.tasks;

/**
 * Result of the audio pre-process stage (its status; the inputs are rewritten in place).
 */
public class SimpleTask extends Task {
    private final String status;

    /**
     * The status string is stored as given, null included.
     */
    public SimpleTask(String status) {
        this.status = status;
    }
}
