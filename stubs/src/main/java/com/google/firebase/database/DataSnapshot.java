// Stand-in for Firebase Realtime Database: an immutable copy of the data at a location.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value == null ? null : value.deepCopy();
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null && !value.isJsonNull();
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** The value as an object of the given class, its fields filled from the stored properties of the same names. */
    public <T> T getValue(Class<T> type) {
        if (!exists()) {
            return null;
        }
        try {
            return FirebaseDatabase.GSON.fromJson(value, type);
        } catch (JsonParseException e) {
            throw new DatabaseException("Failed to convert value at " + key + " to " + type.getName());
        }
    }

    JsonObject asObject() {
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }
}
