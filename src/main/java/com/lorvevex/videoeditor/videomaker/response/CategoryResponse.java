package com.lorvevex.videoeditor.videomaker.response;

import com.google.gson.annotations.SerializedName;
import com.lorvevex.videoeditor.videomaker.model.Category;

import java.util.List;

import lombok.Getter;

/**
 * The categories answer of the web API: {"results":[category, ...]}.
 */
@Getter
public class CategoryResponse {
    /**
     * Gson fills this from the "results" array; it stays null when the key is absent.
     */
    @SerializedName("results")
    private List<Category> results;
}
