/*
 * Lombok @Data generates public accessors for these package-private fields: four strings, a Uri
 * and two longs.
 */
package com.lorvevex.videoeditor.videomaker.model;

import android.net.Uri;

import lombok.Data;

@Data
public class VideoModel {

    String videoTitle;
    String videoDuration;
    Uri videoUri;
    String path;
    String type;
    long numberDuration;
    long dateAdded;
}
