/*
 * Holds one project's settings and its lists of clips, layers and music tracks. Its getters and
 * setters read and write the fields directly. copy() duplicates a project by writing it to JSON
 * with GsonUtils.getGson() and reading that JSON back.
 */
package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.IEMusic;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved project: the editor's clips, layers and music tracks with the project's ratio and video
 * volume. Stored as JSON written by GsonUtils.getGson().
 */
public class ProjectData {
    private String id;
    private String name;
    private long timestamp;
    private String ratio;
    private long duration;
    /**
     * Starts at 1, so a project built by the no-argument constructor, or read from JSON without
     * this key, has full video volume.
     */
    private float videoVolume = 1f;
    /**
     * The three lists start empty, so a new project or JSON lacking these keys gives empty lists;
     * an explicit null in the JSON or setter replaces them with null.
     */
    private List<MediaClip> clips = new ArrayList<>();
    private List<EditLayer> layers = new ArrayList<>();
    private List<IEMusic> musicTracks = new ArrayList<>();

    /**
     * Deep copy through JSON, for duplicating a project.
     */
    public ProjectData copy() {
        // The copy goes through the same Gson as saving, so only what GsonUtils.getGson() writes
        // is copied and every copied object is new.
        return GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(this), ProjectData.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    /**
     * Returns the live list, so changes to it change this project.
     */
    public List<MediaClip> getClips() {
        return clips;
    }

    public void setClips(List<MediaClip> clips) {
        this.clips = clips;
    }

    public List<EditLayer> getLayers() {
        return layers;
    }

    public void setLayers(List<EditLayer> layers) {
        this.layers = layers;
    }

    public List<IEMusic> getMusicTracks() {
        return musicTracks;
    }

    public void setMusicTracks(List<IEMusic> musicTracks) {
        this.musicTracks = musicTracks;
    }
}
