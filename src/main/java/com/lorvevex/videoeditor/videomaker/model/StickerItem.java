/*
 * Sticker entry read by Gson; the annotated fields map the JSON keys name, id, type,
 * image_thumbnail_url and image_url.
 */
package com.lorvevex.videoeditor.videomaker.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StickerItem {
    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private String type;

    @SerializedName("image_thumbnail_url")
    private String imageThumbnailUrl;

    @SerializedName("image_url")
    private String imageUrl;

    private boolean selected;

    private String localPath;

    private String filename;

    /**
     * For this boolean field Lombok names the accessors isEnable() and setEnable().
     */
    private boolean isEnable;
}
