package com.lorvevex.videoeditor.videomaker.response;

import com.google.gson.annotations.SerializedName;
import com.lorvevex.videoeditor.videomaker.model.StickerItem;

import java.util.List;

import lombok.Getter;

/**
 * The stickers answer of the web API: {"results":[sticker, ...]}.
 */
@Getter
public class StickerResponse {
    /**
     * Gson fills this from the "results" array; it stays null when the key is absent.
     */
    @SerializedName("results")
    private List<StickerItem> results;
}
