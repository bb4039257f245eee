// Part of the API server stand-in (StubServer): the signed-in user's notifications.
package com.talnotec.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class NotificationRoutes {
    private NotificationRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/notifications/count", NotificationRoutes::count);
    }

    /** How many of the user's notifications are not viewed yet. */
    private static Reply count(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        int count = 0;
        for (JsonElement element : StubServer.data().getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (notification.get("userId").getAsString().equals(user.get("id").getAsString())
                    && !notification.get("viewed").getAsBoolean()) {
                count++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", count);
        return Reply.ok(reply);
    }
}
