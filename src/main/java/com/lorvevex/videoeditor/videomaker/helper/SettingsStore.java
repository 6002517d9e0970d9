/*
 * Wraps one private SharedPreferences file named "Video_maker" behind a process-wide singleton,
 * with typed getters and setters plus lists stored as JSON through Gson. Every write goes through
 * commit, so the data is written before the call returns. The rating and rate-later helpers are
 * fixed keys layered on the same getters and setters.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevex.videoeditor.videomaker.model.RatingType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsStore {
    private static SettingsStore instance;
    private SharedPreferences preferences;

    /**
     * The context is used only on the first call, to open the preferences file. Later calls ignore
     * it and return the same instance.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore();
            instance.preferences = context.getSharedPreferences("Video_maker", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Pairs with putList: the stored JSON is parsed as an ArrayList of the given element type.
     * That type is built with TypeToken.getParameterized so the elements become T rather than
     * generic maps. A missing key reaches Gson as the empty-string default.
     */
    public <T> List<T> getList(String key, Class<T> genericType) {
        Gson gson = new Gson();
        String jsonInList = getString(key, "");
        Type type = TypeToken.getParameterized(ArrayList.class, genericType).getType();
        return gson.fromJson(jsonInList, type);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Defaults to 1 when no rating has been saved under KEY_RATING; setRating writes the same key.
     */
    public int getRating() {
        return getInt("KEY_RATING", 1);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 0 means no rate-later time has been stored under KEY_TIME_RATE_LATER.
     */
    public long getRateLaterTime() {
        return getLong("KEY_TIME_RATE_LATER", 0);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setRating(@RatingType int rating) {
        putInt("KEY_RATING", rating);
    }

    public void setRateLaterTime(long time) {
        putLong("KEY_TIME_RATE_LATER", time);
    }

    /**
     * Writes exactly as putString does; putList uses it to store its JSON text.
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public <T> void putList(String key, List<T> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        saveString(key, json);
    }
}
