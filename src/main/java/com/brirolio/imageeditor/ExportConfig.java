package com.brirolio.imageeditor;

import java.io.File;

/**
 * What the encoder writes: size, bit rate (0 picks a default), length and target file; the
 * callback hears progress, success or failure. The thumbnail file and time are kept as given.
 */
public class ExportConfig {
    private final int width;
    private final int height;
    private final int bitRate;
    private final long duration;
    private final File targetFile;
    private final File thumbFile;
    private final long thumbTime;
    private final SaveCallback callback;

    /**
     * Nothing is checked here. A bit rate of 0 or less gets the encoder default. A duration of 0
     * or less turns progress reporting off, since it is the divisor.
     */
    public ExportConfig(int width, int height, int bitRate, long duration, File targetFile,
                        File thumbFile, long thumbTime, SaveCallback callback) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.duration = duration;
        this.targetFile = targetFile;
        this.thumbFile = thumbFile;
        this.thumbTime = thumbTime;
        this.callback = callback;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public long getDuration() {
        return duration;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public SaveCallback getCallback() {
        return callback;
    }
}
