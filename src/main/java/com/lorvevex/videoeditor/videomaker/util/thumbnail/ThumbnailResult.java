/*
 * Carries one generated bitmap from ThumbnailTask's background thread to onProgressUpdate, with
 * its group index and its slot position within that group.
 */
package com.lorvevex.videoeditor.videomaker.util.thumbnail;

import android.graphics.Bitmap;

public class ThumbnailResult {

    private Bitmap bitmap;
    private int index;
    private int position;

    public ThumbnailResult(Bitmap bitmap, int index, int position) {
        this.bitmap = bitmap;
        this.index = index;
        this.position = position;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }
}
