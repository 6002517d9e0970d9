package com.lorvevex.videoeditor.videomaker.listener;

import android.net.Uri;

/**
 * Called when the media scanner has finished with a file, with its path and content Uri.
 */
public interface FileListener {
    /**
     * path and uri refer to the same scanned file.
     */
    void onFileSelected(String path, Uri uri);
}
