/*
 * Callback contract for setting, reporting and seeking to a float progress value.
 */
package com.brirolio.imageeditor;

public interface ProgressListener {
    void setProgress(float value);

    void onProgress(float value);

    void seekTo(float value, boolean force);
}
