package com.lorvevex.videoeditor.videomaker.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorvevex.videoeditor.videomaker.R;

/**
 * One entry of filters/filters-video.json. Entry 0 is the origin (no filter); the others name a
 * lookup-table bitmap in the assets and a thumbnail drawable.
 */
public class Filter {
    public static final String ORIGIN_CODE = "none";

    @SerializedName("name")
    public String mName;

    @SerializedName("code")
    public String mCode;

    @SerializedName("asset")
    public String mAssetPath;

    @SerializedName("thumbnail")
    public String mThumbnail;

    /**
     * This field is not in the JSON, so Gson leaves it false; it only marks the selection in the
     * list.
     */
    public boolean mIsSelected;

    /**
     * Resolves the thumbnail drawable by name, falling back to the default icon when there is none.
     */
    public int getThumbnailRes(Context context) {
        // getIdentifier returns 0 when no drawable has that name, and a null name skips the
        // lookup.
        int resourceId = mThumbnail == null ? 0 : context.getResources()
                .getIdentifier(mThumbnail, "drawable", context.getPackageName());
        // Example: a missing thumbnail, or one with an unknown name, both give icon_text_modify.
        return resourceId != 0 ? resourceId : R.drawable.icon_text_modify;
    }
}
