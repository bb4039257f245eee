// Part of the API server stand-in (StubServer): the signed-in user's notifications.
package com.talnotec.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class NotificationRoutes {
    private NotificationRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/notifications/count", NotificationRoutes::count);
        server.route("GET", "/notifications", NotificationRoutes::page);
        server.route("POST", "/notifications/{id}/viewed", NotificationRoutes::viewed);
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

    // Notifications screen: the pages and marking one viewed.
    private static final int PAGE_SIZE = 5;

    /**
     * A page of the user's notifications: "" the newest, "prev" those older than lastId (newest
     * first), "next" those newer than lastId (oldest first). edge: nothing more lies that way.
     */
    private static Reply page(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        String direction = request.query("direction");
        boolean next = "next".equals(direction);
        boolean prev = "prev".equals(direction);
        int lastId = next || prev ? Integer.parseInt(request.query("lastId")) : 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : StubServer.data().getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            int id = notification.get("id").getAsInt();
            if (notification.get("userId").getAsString().equals(user.get("id").getAsString())
                    && !(prev && id >= lastId) && !(next && id <= lastId)) {
                found.add(notification);
            }
        }
        Comparator<JsonObject> byId = Comparator.comparingInt(notification -> notification.get("id").getAsInt());
        found.sort(next ? byId : byId.reversed());
        JsonArray data = new JsonArray();
        found.stream().limit(PAGE_SIZE).forEach(data::add);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("edge", found.size() <= PAGE_SIZE);
        return Reply.ok(reply);
    }

    private static Reply viewed(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        JsonObject notification = Data.byId(StubServer.data().getAsJsonArray("notifications"), request.param("id"));
        if (notification == null || !notification.get("userId").getAsString().equals(user.get("id").getAsString())) {
            return Reply.error(404, "No such notification.");
        }
        notification.addProperty("viewed", true);
        return Reply.ok(new JsonObject());
    }
}
