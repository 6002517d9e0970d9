// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback (library not served).
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
