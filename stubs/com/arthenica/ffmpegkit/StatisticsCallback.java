// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.StatisticsCallback (library not served).
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
