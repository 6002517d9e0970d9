// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.Log: one line of ffmpeg's stderr (library not served).
package com.arthenica.ffmpegkit;

public class Log {
    private final String message;

    public Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
