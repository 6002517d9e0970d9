/*
 * Gson serialiser and deserialiser for MediaClip. Writing hands the value back to the context as
 * its runtime class. Reading looks only at the "type" string: "TYPE_VIDEO" gives a VideoClip and
 * every other value gives an ImageClip.
 */
package com.brirolio.imageeditor.save;

import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.VideoClip;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Saves a clip with all its fields and restores it by its "type" field, TYPE_IMAGE or TYPE_VIDEO.
 */
public class IEClipAdapter implements JsonSerializer<MediaClip>, JsonDeserializer<MediaClip> {

    @Override
    public JsonElement serialize(MediaClip src, Type typeOfSrc, JsonSerializationContext context) {
        // Asks the context to write the value as its runtime class, not as MediaClip.
        return context.serialize(src, src.getClass());
    }

    @Override
    public MediaClip deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The JSON must be an object with a "type" member holding a string.
        String type = json.getAsJsonObject().get("type").getAsString();
        if ("TYPE_VIDEO".equals(type)) {
            return context.deserialize(json, VideoClip.class);
        }
        // Anything that is not exactly "TYPE_VIDEO" lands here, including "TYPE_IMAGE" and unknown
        // values.
        return context.deserialize(json, ImageClip.class);
    }
}
