/*
 * Mutable record for one audio track: source path, name, author, two durations, start and trim
 * times, volume, state flags and a vertical position. Lombok @Data supplies the setters, equals
 * and hashCode, and it skips any getter or toString written by hand here. clone() builds a new
 * instance field by field rather than through Object.clone, so no Cloneable check is involved.
 */
package com.lorvevex.videoeditor.videomaker.model;

import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class MusicModel {
    /**
     * Each instance draws a random UUID here, and Lombok equals compares it, so two models with
     * otherwise equal fields are still unequal.
     */
    String soundId = UUID.randomUUID().toString();
    String path;
    String name;
    String author;
    long duration;
    long durationAudio;
    long startTime;
    long audioStartTime;
    long audioEndTime;
    boolean isSelected;
    boolean isPlaying;
    boolean isDownload;
    /**
     * Starts at 0.9f for a new model; clone copies the current value.
     */
    float volume = 0.9f;
    /**
     * Lombok skips generating this getter because getLocationY is written by hand below; the
     * setter is still generated.
     */
    @Setter
    @Getter(AccessLevel.PUBLIC)
    int locationY = 0;
    String type;

    public long getDurationAudio() {
        return durationAudio;
    }

    /**
     * Each Alt getter returns the same field as its plain counterpart, so both names always agree.
     */
    public long getStartTimeAlt() {
        return startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getAudioStartTime() {
        return audioStartTime;
    }

    public long getAudioStartTimeAlt() {
        return audioStartTime;
    }

    public long getAudioEndTime() {
        return audioEndTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public String getName() {
        return name;
    }

    public String getNameAlt() {
        return name;
    }

    public long getDurationAlt() {
        return duration;
    }

    public long getDurationAudioAlt() {
        return durationAudio;
    }

    public int getLocationY() {
        return locationY;
    }

    /**
     * Formats duration, not durationAudio, through TimeUtils.
     */
    public String formatDuration() {
        return TimeUtils.formatMinutesSeconds(duration);
    }

    public String getSoundId() {
        return soundId;
    }

    public int getLocationYAlt() {
        return locationY;
    }

    public void setLocationYAlt(int locationY) {
        this.locationY = locationY;
    }

    @Override
    public String toString() {
        // Replaces the Lombok toString; author, volume, type and the three flags are left out of
        // the text.
        return "Music model soundId "
                + soundId
                + ";path = "
                + path
                + "; name = "
                + name
                + "; locationY = "
                + locationY
                + "; duration = "
                + duration
                + "; durationAudio = "
                + durationAudio
                + "; startTime = "
                + startTime
                + "; audioStartTime = "
                + audioStartTime
                + "; audioEndTime = "
                + audioEndTime;
    }

    @Override
    public MusicModel clone() {
        // soundId is not copied, so the copy keeps the fresh UUID from its own field initializer
        // and is not equal to the source under Lombok equals.
        MusicModel m = new MusicModel();
        m.path = path;
        m.name = name;
        m.author = author;
        m.duration = duration;
        m.durationAudio = durationAudio;
        m.startTime = startTime;
        m.audioStartTime = audioStartTime;
        m.audioEndTime = audioEndTime;
        m.isSelected = isSelected;
        m.isPlaying = isPlaying;
        m.isDownload = isDownload;
        m.volume = volume;
        m.type = type;
        m.locationY = locationY;
        return m;
    }
}
