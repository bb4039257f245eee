// Part of the API server stand-in (StubServer): one HTTP request as the route handlers see it.
package com.talnotec.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {
    private final Map<String, String> params;
    private final Map<String, String> query = new HashMap<>();
    private final String userHash;
    private final JsonObject body;

    Request(HttpExchange exchange, Map<String, String> params) throws IOException {
        this.params = params;
        this.userHash = exchange.getRequestHeaders().getFirst("userHash");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = new Gson().fromJson(text, JsonElement.class);
            this.body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** A path segment matched by {name} in the route's pattern. */
    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public JsonObject body() {
        return body;
    }

    /** A string member of the JSON body, or "" when it is absent. */
    public String bodyString(String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The signed-in user named by the request's userHash header, or null. */
    public JsonObject user() {
        String userId = userHash == null ? null : StubServer.sessions().get(userHash);
        return userId == null ? null : Data.byId(StubServer.data().getAsJsonArray("users"), userId);
    }
}
