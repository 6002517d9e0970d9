// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.Statistics: the progress time ffmpeg reports (library not served).
package com.arthenica.ffmpegkit;

public class Statistics {
    /** Processed media time in milliseconds, from ffmpeg's "time=hh:mm:ss.xx". */
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Statistics{time=" + time + "}";
    }
}
