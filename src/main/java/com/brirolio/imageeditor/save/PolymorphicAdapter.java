package com.brirolio.imageeditor.save;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Stores a value of a base type together with its concrete class, as
 * {"class": "...", "data": {...}}, and rebuilds that class when reading.
 */
class PolymorphicAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    private static final String CLASS = "class";
    private static final String DATA = "data";

    private final Class<T> baseType;

    PolymorphicAdapter(Class<T> baseType) {
        this.baseType = baseType;
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty(CLASS, src.getClass().getName());
        json.add(DATA, isBase(src.getClass()) ? plain().toJsonTree(src) : context.serialize(src, src.getClass()));
        return json;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        Class<?> type;
        try {
            type = Class.forName(object.get(CLASS).getAsString());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
        JsonElement data = object.get(DATA);
        return baseType.cast(isBase(type) ? plain().fromJson(data, type) : context.deserialize(data, type));
    }

    /**
     * A value of exactly the base type would come back to this adapter, so it is written field by
     * field without it.
     */
    private boolean isBase(Class<?> type) {
        return type == baseType;
    }

    private static Gson plain() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }
}
