package com.lorvevex.videoeditor.videomaker.listener2;

import com.brirolio.imageeditor.k1.u;

/**
 * Receives progress updates and the final result of an image edit.
 */
public interface ImageEditListener {
    void onProgress(int progress);
    void onEditResult(u imageResult);
}
