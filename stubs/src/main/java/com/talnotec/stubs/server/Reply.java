// Part of the API server stand-in (StubServer): a status and a JSON body.
package com.talnotec.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {
    final int status;
    final JsonElement body;

    private Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    public static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    /** An error with its message in the body's "message". */
    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    public static Reply notSignedIn() {
        return error(401, "Please sign in again.");
    }
}
