/*
 * Category record filled by Gson, with type defaulting to png and selection and download state
 * kept beside the JSON fields.
 */
package com.lorvevex.videoeditor.videomaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Category {

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private String type = "png";

    @SerializedName("priority")
    private int priority;

    @SerializedName("name")
    private String name;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("logo_thumbnail_url")
    private String logoUrlThumbnail;

    /**
     * These fields have no SerializedName, so Gson matches them by their Java field names.
     */
    private String filename;

    @Expose
    private boolean selected = false;

    private String localPath;
    private boolean isDownload = false;
}
