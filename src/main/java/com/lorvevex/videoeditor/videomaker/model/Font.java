/*
 * Font entry mapped by Gson from the JSON keys path and name.
 */
package com.lorvevex.videoeditor.videomaker.model;

import com.google.gson.annotations.SerializedName;

public class Font {
    @SerializedName("path")
    public String path;
    @SerializedName("name")
    public String name;
}
