/*
 * No-op callbacks for an edit's start, progress lines, success output, failure message and finish;
 * subclasses override only the hooks they need.
 */
package com.brirolio.imageeditor;

public class EditListener {
    public void onFailure(String message) {

    }

    public void onFinish() {

    }

    public void onProgress(String logLine) {

    }

    public void onStart() {

    }

    public void onSuccess(String output) {

    }
}
