// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** The JSON value at a database location, mapped to a class with Gson on request. */
public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null && !value.isJsonNull();
    }

    /** The value as an instance of valueType, or null when the location holds nothing. */
    public <T> T getValue(Class<T> valueType) {
        return exists() ? new Gson().fromJson(value, valueType) : null;
    }
}
