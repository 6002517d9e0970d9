/*
 * Parses a JSON array string into a typed list with Gson, one element at a time.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Always returns a list, never null. If parsing fails (bad JSON, a root that is not an array,
     * or an element that does not match cls), the error is printed and the elements converted so
     * far are returned, so the result may be partial or empty.
     */
    public static <T> List<T> parseList(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            for (JsonElement element : new JsonParser().parse(jsonString).getAsJsonArray()) {
                list.add(gson.fromJson(element, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
