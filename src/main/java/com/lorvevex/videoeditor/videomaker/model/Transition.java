package com.lorvevex.videoeditor.videomaker.model;

import com.google.gson.a.d_2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transition {
    @Expose
    @SerializedName("id")
    @d_2(1.0)
    public int mId;

    @Expose
    @SerializedName("name")
    @d_2(1.0)
    public String mName;

    @Override
    public String toString() {
        // This output lists the name first and the id after it.
        return "Transition{" +
                "mName='" + mName + '\'' +
                ", mId=" + mId +
                '}';
    }
}
