package com.lorvevex.videoeditor.videomaker.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvevex.videoeditor.videomaker.R;

import lombok.Data;

@Data
public class TransitionObj {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("resource")
    @Expose
    private String resource;

    private boolean isSelected;

    /**
     * Resolves the drawable named by resource at runtime; an unknown name makes getIdentifier
     * return 0 rather than throw, and then, as when the lookup throws, the fallback icon is used.
     */
    public int getResourceId(Context context) {
        try {
            int resourceId = context.getResources()
                    .getIdentifier(resource, "drawable", context.getPackageName());
            if (resourceId != 0) return resourceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.icon_text_modify;
    }

    @Override
    public String toString() {
        return "Transition{" +
                "mName='" + name + '\'' +
                ", mId=" + id +
                '}';
    }
}
