// Part of the API server stand-in (StubServer): lookups in the in-memory data.
package com.talnotec.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Data {
    private Data() {
    }

    /** The element of the array whose "id" is the given one, or null. */
    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
