/*
 * Builds FFmpeg command lines as single strings and runs them asynchronously through FFmpegKit.
 * The edits are mixing several timed audio clips, padding audio with silence, forcing 25 fps,
 * extracting audio and muxing audio with video. Each command that is run goes through
 * buildCommand, which splits the string into an argument array. The listener form of
 * executeCommand then reports onStart, onProgress for log lines, onSuccess or onFailure, and
 * finally onFinish. AudioInput describes one clip for mergeAudio, whose filter graph is assembled
 * by buildMergeAudioCommand. getCurrentPercent turns an FFmpeg progress log line into a fraction
 * from 0 to 1.
 */
package com.brirolio.imageeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.core.util.Consumer;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Statistics;
import com.brirolio.imageeditor.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegUtils {
    private static String TAG = "FFmpegUtils";

    /**
     * One clip for mergeAudio, with times in milliseconds: globalStartTime is where the clip
     * starts in the mix, audioStartTime and audioEndTime select the slice of the source file,
     * speed feeds atempo and volume scales its level.
     */
    public static class AudioInput {
        public static String AUDIO_TYPE = "AUDIO";
        public static String VIDEO_TYPE = "VIDEO";
        private long audioEndTime;
        private long audioStartTime;
        private long globalEndTime;
        private long globalStartTime;
        private String path;
        private float speed;
        private String type;
        private float volume;

        /**
         * Lets a subclass refuse equality; equals checks it on the other object, so a base
         * instance never equals a subclass that overrides this.
         */
        protected boolean canEqual(Object obj) {
            return obj instanceof AudioInput;
        }

        @Override
        public boolean equals(final Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof AudioInput)) {
                return false;
            }
            AudioInput audioInput = (AudioInput) other;
            if (!audioInput.canEqual(this)) {
                return false;
            }
            String path = getPath();
            String path2 = audioInput.getPath();
            if (path == null) {
                if (path2 != null) {
                    return false;
                }
            } else if (!path.equals(path2)) {
                return false;
            }
            // Floats are compared with Float.compare, so two NaN speeds count as equal while 0.0
            // and -0.0 do not.
            if (getGlobalStartTime() != audioInput.getGlobalStartTime() || getGlobalEndTime() != audioInput.getGlobalEndTime() || getAudioStartTime() != audioInput.getAudioStartTime() || getAudioEndTime() != audioInput.getAudioEndTime() || Float.compare(getSpeed(), audioInput.getSpeed()) != 0 || Float.compare(getVolume(), audioInput.getVolume()) != 0) {
                return false;
            }
            String type = getType();
            String type2 = audioInput.getType();
            return type == null ? type2 == null : type.equals(type2);
        }

        public long getAudioEndTime() {
            return this.audioEndTime;
        }

        public long getAudioStartTime() {
            return this.audioStartTime;
        }

        /**
         * Length in ms, taken as the shorter of the timeline span and the source slice; speed is
         * not applied. Example: global 1000 to 5000 (4000) and audio 2000 to 4500 (2500) give
         * 2500.
         */
        public long getDuration() {
            return Math.min(this.globalEndTime - this.globalStartTime, this.audioEndTime - this.audioStartTime);
        }

        public long getGlobalEndTime() {
            return this.globalEndTime;
        }

        public long getGlobalStartTime() {
            return this.globalStartTime;
        }

        public String getPath() {
            return this.path;
        }

        public float getSpeed() {
            return this.speed;
        }

        public String getType() {
            return this.type;
        }

        public float getVolume() {
            return this.volume;
        }

        /**
         * Combines the same fields that equals compares, using multiplier 59 and 43 for a null
         * string. Each long is folded to an int by XOR of its high and low halves, and floats use
         * their bit patterns, which matches Float.compare in equals.
         */
        public int hashCode() {
            String path = getPath();
            int hashCode = ((path == null ? 43 : path.hashCode()) + 59) * 59;
            long globalStartTime = getGlobalStartTime();
            int i = ((((hashCode + ((int) (globalStartTime ^ (globalStartTime >>> 32)))) * 59) + ((int) (getGlobalEndTime() ^ (getGlobalEndTime() >>> 32)))) * 59) + ((int) (getAudioStartTime() ^ (getAudioStartTime() >>> 32)));
            long audioEndTime = getAudioEndTime();
            int floatToIntBits = (((((i * 59) + ((int) (audioEndTime ^ (audioEndTime >>> 32)))) * 59) + Float.floatToIntBits(getSpeed())) * 59) + Float.floatToIntBits(getVolume());
            String type = getType();
            return (floatToIntBits * 59) + (type != null ? type.hashCode() : 43);
        }

        /**
         * The only setter; every other field is fixed by the constructor.
         */
        public void setPath(final String str) {
            this.path = str;
        }

        public String toString() {
            return "FFmpegUtils.AudioInput(path=" + getPath() + ", globalStartTime=" + getGlobalStartTime() + ", globalEndTime=" + getGlobalEndTime() + ", audioStartTime=" + getAudioStartTime() + ", audioEndTime=" + getAudioEndTime() + ", speed=" + getSpeed() + ", volume=" + getVolume() + ", type=" + getType() + ")";
        }

        /**
         * Speed and volume default to 1.0, meaning no tempo or level change; times default to 0
         * and strings to null.
         */
        public AudioInput() {
            this.speed = 1.0f;
            this.volume = 1.0f;
        }

        public AudioInput(String path, long globalStartTime, long globalEndTime, long audioStartTime, long audioEndTime, float speed, float volume, String type) {
            this.speed = 1.0f;
            this.volume = 1.0f;
            this.path = path;
            this.globalStartTime = globalStartTime;
            this.globalEndTime = globalEndTime;
            this.audioStartTime = audioStartTime;
            this.audioEndTime = audioEndTime;
            this.speed = speed;
            this.volume = volume;
            this.type = type;
        }
    }

    /**
     * Turns a speed factor into an atempo chain. The factors 1, 2, 4 and 8 have fixed strings.
     * Otherwise factors above 2 are peeled off as atempo=2 and factors below 0.5 as atempo=0.5,
     * and the remainder is printed with two decimals. Example: 3 gives atempo=2 and leaves 1.5, so
     * atempo=2,atempo=1.50; 0.2 becomes 0.4, then 0.8, so atempo=0.5,atempo=0.5,atempo=0.80.
     */
    private static String buildAtempoFilter(float speed) {
        if (speed == 1.0f) {
            return "atempo=1";
        }
        if (speed == 2.0f) {
            return "atempo=2";
        }
        if (speed == 4.0f) {
            return "atempo=2,atempo=2";
        }
        if (speed == 8.0f) {
            return "atempo=2,atempo=2,atempo=2";
        }
        // atempo only accepts factors between 0.5 and 2, so larger changes are chained
        StringBuilder sb = new StringBuilder();
        while (speed > 2.0f) {
            sb.append("atempo=2,");
            speed /= 2.0f;
        }
        while (speed < 0.5f) {
            sb.append("atempo=0.5,");
            speed /= 0.5f;
        }
        // Locale.US keeps the decimal point a dot; %.2f rounds the remainder, so 1.333 prints as
        // 1.33.
        sb.append(String.format(Locale.US, "atempo=%.2f", Float.valueOf(speed)));
        Logger.debug(TAG, sb.toString());
        return sb.toString();
    }

    @SuppressLint({"DefaultLocale"})
    private static String buildMergeAudioCommand(List<AudioInput> list, final long durationMs, final String outputPath) {
        StringBuilder sb = new StringBuilder();
        sb.append("-y ");
        Iterator<AudioInput> it = list.iterator();
        while (it.hasNext()) {
            sb.append(String.format("-i \"%s\" ", it.next().getPath()));
        }
        sb.append("-filter_complex ");
        for (int i = 0; i < list.size(); i++) {
            AudioInput audioInput = list.get(i);
            // Volume is printed with one decimal, so 0.33 becomes 0.3.
            sb.append(String.format(Locale.US, "[%d]volume=%.1f[volume%d];", Integer.valueOf(i), Float.valueOf(audioInput.getVolume()), Integer.valueOf(i)));
        }
        for (int i = 0; i < list.size(); i++) {
            AudioInput audioInput = list.get(i);
            // Trimming comes before atempo, so audioStartTime and audioEndTime are positions in
            // the source at normal speed, and asetpts restarts the slice at zero. Example: 2000ms
            // to 6000ms at speed 2 yields 2 s of audio.
            sb.append(String.format(Locale.US, "[volume%d]atrim=start=%dms:end=%dms,asetpts=PTS-STARTPTS,%s[trimmed%d];", Integer.valueOf(i), Long.valueOf(audioInput.getAudioStartTime()), Long.valueOf(audioInput.getAudioEndTime()), buildAtempoFilter(audioInput.getSpeed()), Integer.valueOf(i)));
        }
        for (int i = 0; i < list.size(); i++) {
            AudioInput audioInput = list.get(i);
            // adelay shifts the clip to globalStartTime ms; the value is given twice, once for
            // each of two channels.
            sb.append(String.format("[trimmed%d]adelay=%d|%d[a%d];", Integer.valueOf(i), Long.valueOf(audioInput.getGlobalStartTime()), Long.valueOf(audioInput.getGlobalStartTime()), Integer.valueOf(i)));
        }
        for (int i = 0; i < list.size(); i++) {
            sb.append(String.format("[a%d]", Integer.valueOf(i)));
        }
        // normalize=0 keeps each input at its own level instead of amix scaling the inputs down by
        // their count.
        sb.append(String.format("amix=%d:normalize=0[mixout];", Integer.valueOf(list.size())));
        // The final trim cuts the mix to durationMs. The newline ends the filter graph argument,
        // because buildCommand treats any whitespace, newline included, as a separator.
        sb.append(String.format("[mixout]atrim=start=0ms:end=%dms,asetpts=PTS-STARTPTS[lasttrimmed]\n", Long.valueOf(durationMs)));
        sb.append(String.format("-map [lasttrimmed] \"%s\"", outputPath));
        return sb.toString();
    }

    /**
     * The audio picked for the output is padded with silence without end, and -shortest ends the
     * output when the video stream ends.
     */
    public static void addSilenceAudio(final Context context, final String videoPath, final String silencePath, final String outputPath, final EditListener listener) {
        executeCommand(context, String.format("-i \"%s\" -i \"%s\" -af apad -shortest \"%s\"", videoPath, silencePath, outputPath), listener);
    }

    public static void adjustFPSVideo(final Context context, final String inputPath, final String outputPath, final EditListener listener) {
        // Re-encodes the video at a fixed 25 frames per second.
        executeCommand(context, String.format("-i \"%s\" -filter:v \"fps=fps=25\" \"%s\"", inputPath, outputPath), listener);
    }

    /**
     * Splits a command string into FFmpeg arguments. A token is either a double-quoted run, read
     * lazily up to the next quote, or a run of non-space characters; trailing whitespace is
     * skipped and quote marks are then removed. Example: -i "/my song.mp3" -y gives -i, /my
     * song.mp3 and -y, so quoting keeps paths with spaces as one argument.
     */
    public static String[] buildCommand(final String command) {
        List<String> arguments = new ArrayList<>();
        Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(command);
        while (matcher.find()) {
            arguments.add(matcher.group(1).replace("\"", ""));
        }
        String[] args = new String[arguments.size()];
        for (int i = 0; i < arguments.size(); i++) {
            args[i] = arguments.get(i);
        }
        return args;
    }

    public static boolean checkFFmpegSupport(final Context context) {
        return true;
    }

    /**
     * Writes one line file '<path>' per entry to list.txt at the root of external storage, without
     * a trailing newline, in the line format read by FFmpeg's concat demuxer. Any earlier file is
     * replaced. Returns the absolute path, or null if writing fails; an empty list produces an
     * empty file.
     */
    public static String createListFile(List<String> list) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "list.txt");
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "file '" + list.get(i) + "'";
            if (i != list.size() - 1) {
                str = str + "\n";
            }
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(str);
            // The writer is closed first so its buffered text is flushed into the stream before
            // the stream is closed.
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * onStart runs on the calling thread before the command is launched; the other listener calls
     * come later from FFmpegKit's asynchronous callbacks.
     */
    public static void executeCommand(final Context context, final String command, final EditListener listener) {
        listener.onStart();
        // Set once the session has completed; log lines are forwarded only before that
        final AtomicBoolean finished = new AtomicBoolean(false);
        executeCommand(context, command, session -> {
            // isSuccess selects the onSuccess path, isCancel the cancel path, and any other code is logged
            // as a failure with the session output.
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                listener.onSuccess("");
            } else if (ReturnCode.isCancel(session.getReturnCode())) {
                listener.onFailure("canceled");
            } else {
                listener.onFailure(session.getFailStackTrace());
                Logger.error("LOG_FFMPEG", session.getOutput());
                Logger.error(TAG, String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));
            }
            // onFinish follows both the success and the failure branches, and only after it is
            // finished set, which stops later log lines from reaching onProgress.
            listener.onFinish();
            finished.set(true);
        }, log -> {
            // Every FFmpeg log message is written at error level, whatever its own level.
            Logger.error(TAG, log.getMessage());
            if (!finished.get()) {
                listener.onProgress(log.getMessage());
            }
        }, statistics -> Logger.error(TAG, "STATISTIC = " + statistics.toString()));
    }

    /**
     * Same listener contract as executeCommand; the full command is logged first.
     */
    public static void mergeAudio(final Context context, List<AudioInput> list, long durationMs, final String outputPath, final EditListener listener) {
        final String mergeAudioCmd = getMergeAudioCmd(list, durationMs, outputPath);
        Log.e(TAG, "mergeAudio: " + mergeAudioCmd);
        executeCommand(context, mergeAudioCmd, listener);
    }

    /**
     * Converts H:M:S, where seconds may be fractional, into seconds. Example: 00:01:30 gives
     * 0*3600 + 1*60 + 30 = 90.
     */
    private static float parseTimestamp(String timestamp) {
        String[] split = timestamp.split(":");
        return (Float.parseFloat(split[0]) * 3600.0f) + (Float.parseFloat(split[1]) * 60.0f) + Float.parseFloat(split[2]);
    }

    /**
     * Finds a progress field such as time=00:01:30.50, skips the five characters of time= and
     * reads the next eight (00:01:30, dropping the fraction). It divides that by duration, which
     * is therefore in seconds, and clamps the result to 0..1. Example: a duration of 180 gives
     * 90/180 = 0.5. Lines without time=0 return 0.
     */
    public static float getCurrentPercent(String logLine, float duration) {
        int indexOf = logLine.indexOf("time=0");
        if (indexOf == -1) {
            return 0.0f;
        }
        int i = indexOf + 5;
        return androidx.core.math.MathUtils.clamp(parseTimestamp(logLine.substring(i, i + 8)) / duration, 0.0f, 1.0f);
    }

    /**
     * -vn drops the video and -acodec copy keeps the audio stream as it is, so audioPath's
     * container must accept the source codec.
     */
    public static String getExtractMusicFromVideoCmd(final String videoPath, final String audioPath) {
        return String.format("-i \"%s\" -vn -acodec copy \"%s\"", videoPath, audioPath);
    }

    public static String getMergeAudioCmd(List<AudioInput> list, final long durationMs, final String outputPath) {
        return buildMergeAudioCommand(list, durationMs, outputPath);
    }

    public static String getMergeAudioToVideoCmd(final String audioPath, final String videoPath, final String outputPath) {
        // The video stream is copied and the audio re-encoded as AAC.
        return String.format("-i \"%s\" -i \"%s\" -c:v copy -c:a aac \"%s\"", audioPath, videoPath, outputPath);
    }

    /**
     * Splits the command and starts it without waiting; the method references adapt the androidx
     * Consumers to FFmpegKit's callback types.
     */
    public static void executeCommand(final Context context, final String command, Consumer<FFmpegSession> sessionCallback, Consumer<com.arthenica.ffmpegkit.Log> logCallback, Consumer<Statistics> statisticsCallback) {
        FFmpegKit.executeWithArgumentsAsync(buildCommand(command), sessionCallback::accept, logCallback::accept, statisticsCallback::accept);
    }
}
