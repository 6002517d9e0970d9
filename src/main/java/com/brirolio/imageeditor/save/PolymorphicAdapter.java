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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores a value of a base type together with its concrete class, as
 * {"class": "...", "data": {...}}, and rebuilds that class when reading.
 */
class PolymorphicAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    /**
     * Keys of the wrapper object; renaming either makes earlier saves unreadable.
     */
    private static final String CLASS = "class";
    private static final String DATA = "data";
    /** The base types that have an adapter of this kind. */
    private static final Set<Class<?>> BASES = ConcurrentHashMap.newKeySet();

    private final Class<T> baseType;

    PolymorphicAdapter(Class<T> baseType) {
        this.baseType = baseType;
        // From now on, other adapters of this kind hand values of this type to this one.
        // hasOwnAdapter only knows bases whose adapter has already been built.
        BASES.add(baseType);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        // Written bare, with no wrapper, by the adapter whose base this class is.
        if (hasOwnAdapter(src.getClass())) {
            return context.serialize(src, src.getClass());
        }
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
            // The stored binary class name must still resolve: renaming or moving a class makes
            // older saves throw here. A missing "class" field fails too.
            type = Class.forName(object.get(CLASS).getAsString());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
        if (hasOwnAdapter(type)) {
            // The whole object is handed on, matching the bare form serialize writes.
            return baseType.cast(context.deserialize(object, type));
        }
        JsonElement data = object.get(DATA);
        // A class that is not a subtype of the base fails the cast with ClassCastException, not a
        // parse error.
        return baseType.cast(isBase(type) ? plain().fromJson(data, type) : context.deserialize(data, type));
    }

    /**
     * A value of exactly the base type would come back to this adapter, so it is written field by
     * field without it.
     */
    private boolean isBase(Class<?> type) {
        return type == baseType;
    }

    /**
     * A value whose class is the base of another adapter of this kind is written and read by that
     * adapter, so that it has one form wherever Gson meets it (Gson picks the adapter of the
     * runtime class when it writes a list element, and that of the declared type when it reads).
     */
    private boolean hasOwnAdapter(Class<?> type) {
        return type != baseType && BASES.contains(type);
    }

    private static Gson plain() {
        // A fresh Gson with none of these adapters; NaN and infinite floats are allowed so they
        // survive the round trip.
        return new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }
}
