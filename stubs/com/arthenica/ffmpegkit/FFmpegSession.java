// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.FFmpegSession: one run of /usr/bin/ffmpeg (library not served).
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final String[] arguments;
    private final StringBuilder output = new StringBuilder();
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public String[] getArguments() {
        return arguments;
    }

    public SessionState getState() {
        return state;
    }

    /** ffmpeg's exit value, or null while running or when ffmpeg could not be started. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** The stack trace of the failure to start ffmpeg, or null. */
    public String getFailStackTrace() {
        return failStackTrace;
    }

    /** Every log line ffmpeg wrote so far, one per line. */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    void appendOutput(String line) {
        synchronized (output) {
            output.append(line).append('\n');
        }
    }

    void setState(SessionState state) {
        this.state = state;
    }

    void complete(ReturnCode returnCode) {
        this.returnCode = returnCode;
        this.state = SessionState.COMPLETED;
    }

    void fail(String failStackTrace) {
        this.failStackTrace = failStackTrace;
        this.state = SessionState.FAILED;
    }
}
