// Stand-in for ffmpeg-kit's com.arthenica.ffmpegkit.FFmpegKit: runs Debian's /usr/bin/ffmpeg in a process (library not served).
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private FFmpegKit() {
    }

    /**
     * Starts ffmpeg with the given arguments on a new thread and returns at once. Each line ffmpeg
     * writes to stderr (lines end at '\r' or '\n') goes to logCallback, each progress time to
     * statisticsCallback, and completeCallback gets the finished session.
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                                                          LogCallback logCallback, StatisticsCallback statisticsCallback) {
        final FFmpegSession session = new FFmpegSession(arguments);
        // A new thread is started for each call. ffmpeg-kit instead runs async sessions on its
        // shared executor.
        Thread thread = new Thread(() -> {
            run(session, logCallback, statisticsCallback);
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        }, "ffmpeg");
        thread.start();
        return session;
    }

    private static void run(FFmpegSession session, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.add("-nostdin");
        command.addAll(Arrays.asList(session.getArguments()));
        // This runs the separate ffmpeg program with -nostdin added, and its stdout is thrown
        // away. ffmpeg-kit runs its own ffmpeg build inside the app.
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        session.setState(SessionState.RUNNING);
        try {
            Process process = builder.start();
            try (Reader reader = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        onLine(session, line.toString(), logCallback, statisticsCallback);
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                onLine(session, line.toString(), logCallback, statisticsCallback);
            }
            session.complete(new ReturnCode(process.waitFor()));
        } catch (IOException | InterruptedException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            session.fail(trace.toString());
        }
    }

    private static void onLine(FFmpegSession session, String line, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        if (line.isEmpty()) {
            return;
        }
        session.appendOutput(line);
        if (logCallback != null) {
            logCallback.apply(new Log(line));
        }
        Matcher matcher = TIME.matcher(line);
        if (statisticsCallback != null && matcher.find()) {
            double seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                    + Double.parseDouble(matcher.group(3));
            // Only the time is filled in, read from the stderr progress line. ffmpeg-kit
            // statistics also carry frame number, fps, size, bitrate and speed.
            statisticsCallback.apply(new Statistics(seconds * 1000));
        }
    }
}
