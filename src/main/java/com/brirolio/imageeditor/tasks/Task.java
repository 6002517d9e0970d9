package com.brirolio.imageeditor.tasks;

/**
 * Result of one export stage; each subclass carries the file path its stage produced.
 */
public class Task {
}
