/*
 * Reads video data through MediaMetadataRetriever: one frame near a given time, and the pixel
 * width and height from the container metadata. Each call creates its own retriever and releases
 * it before returning.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class MediaUtils {

    /**
     * The retriever is released before returning, and the time is converted to microseconds as
     * getFrameAtTime expects; OPTION_CLOSEST_SYNC returns the nearest key frame, not the exact
     * one.
     */
    public static Bitmap getFrameAt(String path, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            try {
                // A failed release is only logged, so it cannot replace the returned frame or an
                // exception already leaving the try block.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int[] getVideoSize(String videoPath) {
        // release() may declare a checked exception; it is rethrown unchanged
        try {
            File file = new File(videoPath);
            int[] s={0,0};
            // A missing file yields {0, 0} without opening a retriever.
            if (!file.exists()) return s;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            int width = 0, height = 0;
            try {
                // extractMetadata can return null, which makes parseInt throw; the catch keeps
                // what was parsed first, so a bad height alone yields {width, 0}.
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
            return new int[]{width, height};
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The call site infers T as RuntimeException, so the cast is unchecked and the original
     * Throwable is thrown as is; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
