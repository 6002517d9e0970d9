package com.lorvevex.videoeditor.videomaker.event;

import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import java.util.List;

import lombok.Data;

/**
 * The items picked in the image/video picker.
 */
@Data
public class SelectImageVideosEvent {
    /**
     * Lombok's setter stores the caller's list as is.
     */
    List<DataVideoObj> data;
}
