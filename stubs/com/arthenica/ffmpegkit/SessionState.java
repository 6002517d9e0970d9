// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.SessionState (library not served).
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED,
    RUNNING,
    FAILED,
    COMPLETED
}
