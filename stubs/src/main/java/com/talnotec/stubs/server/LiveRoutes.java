// Part of the API server stand-in (StubServer): the live stream's status, its viewers, posting live comments (written
// to the realtime database stand-in, where the app reads them) and gifts paid from the user's coins.
package com.talnotec.stubs.server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Seed: the "live" key of stub-data.json holds "stream" (id, status: none, countdown, broadcasting or ended, streamUrl,
 * startsAt), "gifts" and "comments"; gifts are paid from the coins of the settings' "balances". For a run, live.status and live.streamUrl in
 * stub-server.properties override the seed's stream.
 */
public final class LiveRoutes {
    /** Where the app reads the live comments in the realtime database. */
    public static final String COMMENTS_PATH = "live_comments";

    private LiveRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/live/stream", LiveRoutes::stream);
        server.route("POST", "/live/comments", LiveRoutes::postComment);
        server.route("POST", "/live/viewers/{streamId}", request -> viewer(request, 1));
        server.route("DELETE", "/live/viewers/{streamId}", request -> viewer(request, -1));
    }

    /** Puts the seed's comments ("comments", oldest first) back as the only live comments. */
    static void reset() {
        FirebaseDatabase.getInstance().getReference(COMMENTS_PATH).removeValue();
        for (JsonElement element : live().getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject().deepCopy();
            String key = FirebaseDatabase.getInstance().getReference(COMMENTS_PATH).push().getKey();
            comment.addProperty("id", key);
            comment.add("owner", commenter(Data.byId(StubServer.data().getAsJsonArray("users"), comment.remove("ownerId").getAsString())));
            FirebaseDatabase.getInstance().getReference(COMMENTS_PATH).child(key).setValue(comment);
        }
    }

    /** Sets the stream's status (and URL) while the server runs. */
    public static void setStream(String status, String streamUrl) {
        synchronized (StubServer.class) {
            live().getAsJsonObject("stream").addProperty("status", status);
            live().getAsJsonObject("stream").addProperty("streamUrl", streamUrl);
        }
    }

    private static JsonObject live() {
        return StubServer.data().getAsJsonObject("live");
    }

    private static Reply stream(Request request) {
        JsonObject stream = live().getAsJsonObject("stream").deepCopy();
        Properties run = new Properties();
        try (InputStream in = LiveRoutes.class.getResourceAsStream("/stub-server.properties")) {
            if (in != null) {
                run.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (run.containsKey("live.status")) {
            stream.addProperty("status", run.getProperty("live.status"));
            stream.addProperty("streamUrl", run.getProperty("live.streamUrl", ""));
        }
        return Reply.ok(stream);
    }

    /** The user's coins, which the wallet of the settings shows. */
    private static int balance(JsonObject user) {
        JsonElement coins = balances().get(user.get("id").getAsString());
        return coins == null ? 0 : coins.getAsInt();
    }

    private static JsonObject balances() {
        return StubServer.data().getAsJsonObject("settings").getAsJsonObject("balances");
    }

    private static Reply viewer(Request request, int change) {
        if (request.user() == null) {
            return Reply.notSignedIn();
        }
        JsonObject stream = live().getAsJsonObject("stream");
        if (!stream.get("id").getAsString().equals(request.param("streamId"))) {
            return Reply.error(404, "No such live stream.");
        }
        int viewers = Math.max(0, (stream.has("viewers") ? stream.get("viewers").getAsInt() : 0) + change);
        stream.addProperty("viewers", viewers);
        JsonObject reply = new JsonObject();
        reply.addProperty("viewers", viewers);
        return Reply.ok(reply);
    }

    /** Body: msg, mentions (user ids), fanMarketplaceItemId (a gift's id, or absent). */
    private static Reply postComment(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        JsonObject body = request.body();
        JsonObject comment = new JsonObject();
        JsonElement giftId = body.get("fanMarketplaceItemId");
        if (giftId != null && !giftId.isJsonNull()) {
            JsonObject gift = null;
            for (JsonElement element : live().getAsJsonArray("gifts")) {
                if (element.getAsJsonObject().get("giftId").getAsInt() == giftId.getAsInt()) {
                    gift = element.getAsJsonObject();
                }
            }
            if (gift == null) {
                return Reply.error(404, "No such gift.");
            }
            int price = gift.get("price").getAsInt();
            if (balance(user) < price) {
                return Reply.error(402, "You have not enough coins for this gift.");
            }
            balances().addProperty(user.get("id").getAsString(), balance(user) - price);
            comment.add("gift", gift);
        } else if (request.bodyString("msg").trim().isEmpty()) {
            return Reply.error(400, "The comment is empty.");
        }
        JsonArray mentions = new JsonArray();
        if (body.has("mentions")) {
            for (JsonElement id : body.getAsJsonArray("mentions")) {
                JsonObject mentioned = Data.byId(StubServer.data().getAsJsonArray("users"), id.getAsString());
                if (mentioned != null) {
                    mentions.add(commenter(mentioned));
                }
            }
        }
        String key = FirebaseDatabase.getInstance().getReference(COMMENTS_PATH).push().getKey();
        comment.addProperty("id", key);
        comment.addProperty("msg", request.bodyString("msg"));
        comment.addProperty("ts", System.currentTimeMillis() / 1000);
        comment.add("owner", commenter(user));
        comment.add("mentions", mentions);
        FirebaseDatabase.getInstance().getReference(COMMENTS_PATH).child(key).setValue(comment);
        return Reply.ok(comment);
    }

    private static JsonObject commenter(JsonObject user) {
        JsonObject commenter = new JsonObject();
        commenter.addProperty("id", user.get("id").getAsString());
        commenter.addProperty("username", user.get("username").getAsString());
        commenter.addProperty("roleId", user.get("roleId").getAsString());
        commenter.addProperty("color", user.has("color") ? user.get("color").getAsString() : "");
        return commenter;
    }
}
