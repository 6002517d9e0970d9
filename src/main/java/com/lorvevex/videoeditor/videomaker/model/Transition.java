/*
 * Transition choice that Gson serializes under the keys id and name.
 */
package com.lorvevex.videoeditor.videomaker.model;

import com.google.gson.annotations.Since;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transition {
    @Expose
    @SerializedName("id")
    @Since(1.0)
    public int mId;

    @Expose
    @SerializedName("name")
    @Since(1.0)
    public String mName;

    @Override
    public String toString() {
        return "Transition{" +
                "mName='" + mName + '\'' +
                ", mId=" + mId +
                '}';
    }
}
