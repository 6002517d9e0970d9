/*
 * Describes an audio clip by file path, name, type, duration, start and end time and a selection
 * flag, and converts it into a MusicModel.
 */
package com.lorvevex.videoeditor.videomaker.model;

import lombok.Data;

@Data
public class EffectMusicObj {
    String path; // file path
    String name;
    String type;
    long duration;
    long startTime;
    long endTime;
    boolean isSelected;

    public MusicModel toMusicModel() {
        MusicModel model = new MusicModel();
        model.setPath(path);
        model.setName(name);
        model.setDuration(duration);
        // The one duration value fills both duration fields of the MusicModel.
        model.setDurationAudio(duration);
        model.setAudioStartTime(startTime);
        model.setAudioEndTime(endTime);
        model.setSelected(isSelected);
        model.setType(type);
        return model;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only path, name and type are printed; timing and selection are left out.
        sb.append("EffectMusicObj:: {").append(" \"path\" : \"").append(path).append("\"");
        sb.append(",\n\"name\" : \"").append(name).append("\"");
        sb.append(",\n\"type\" : ").append(type).append(" }");
        return sb.toString();
    }
}
