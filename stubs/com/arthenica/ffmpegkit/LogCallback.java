// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.LogCallback (library not served).
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface LogCallback {
    void apply(Log log);
}
