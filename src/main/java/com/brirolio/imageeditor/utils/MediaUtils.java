/*
 * Reads the format, or just the frame rate, of the first video track in a media file through
 * MediaExtractor.
 */
package com.brirolio.imageeditor.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.security.InvalidParameterException;

public class MediaUtils {

    /**
     * The finally block releases the extractor even when setDataSource or the track search throws.
     */
    public static MediaFormat getVideoFormat(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return selectVideoTrack(extractor);
        } finally {
            extractor.release();
        }
    }

    public static int getFrameRate(String path) throws IOException {
        MediaFormat format = getVideoFormat(path);
        // getInteger throws if the format has no frame-rate key, instead of returning a default.
        return format.getInteger(MediaFormat.KEY_FRAME_RATE);
    }

    public static MediaFormat selectVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Selects only the first track whose MIME type starts with "video/". If no track
            // matches, InvalidParameterException is thrown.
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new InvalidParameterException("File contains no video track");
    }
}
