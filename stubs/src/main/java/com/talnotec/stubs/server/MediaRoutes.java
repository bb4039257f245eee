// Part of the API server stand-in (StubServer): the artist's videos, photos, gigs and music.
package com.talnotec.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class MediaRoutes {
    private MediaRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/videos", MediaRoutes::videos);
        server.route("PUT", "/videos/{id}", MediaRoutes::updateVideo);
        server.route("DELETE", "/videos/{id}", MediaRoutes::deleteVideo);
        server.route("POST", "/videos/{id}/wall", MediaRoutes::postVideoToWall);
        server.route("GET", "/photos", request -> signedIn(request, StubServer.data().getAsJsonArray("photos")));
        server.route("GET", "/gigs", request -> signedIn(request, StubServer.data().getAsJsonArray("gigs")));
        server.route("GET", "/albums", MediaRoutes::albums);
        server.route("GET", "/albums/{id}", MediaRoutes::album);
    }

    private static Reply signedIn(Request request, JsonElement body) {
        return request.user() == null ? Reply.notSignedIn() : Reply.ok(body);
    }

    private static boolean isArtistOrManager(JsonObject user) {
        String roleId = user.get("roleId").getAsString();
        return roleId.equals("2") || roleId.equals("3");
    }

    /** The videos; hidden ones only for the artist and managers. */
    private static Reply videos(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        JsonArray videos = new JsonArray();
        for (JsonElement element : StubServer.data().getAsJsonArray("videos")) {
            JsonElement hidden = element.getAsJsonObject().get("hidden");
            if (isArtistOrManager(user) || hidden == null || !hidden.getAsBoolean()) {
                videos.add(element);
            }
        }
        return Reply.ok(videos);
    }

    /** The video of the path, when the user may change it; else the error to answer. */
    private static Object videoToChange(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        if (!isArtistOrManager(user)) {
            return Reply.error(403, "Only the artist can change the videos.");
        }
        JsonObject video = Data.byId(StubServer.data().getAsJsonArray("videos"), request.param("id"));
        return video == null ? Reply.error(404, "No such video.") : video;
    }

    /** Sets the video's hidden and premium flags; answers the videos. */
    private static Reply updateVideo(Request request) {
        Object video = videoToChange(request);
        if (video instanceof Reply) {
            return (Reply) video;
        }
        for (String flag : new String[] {"hidden", "premium"}) {
            if (request.body().has(flag)) {
                ((JsonObject) video).addProperty(flag, request.body().get(flag).getAsBoolean());
            }
        }
        return videos(request);
    }

    private static Reply deleteVideo(Request request) {
        Object video = videoToChange(request);
        if (video instanceof Reply) {
            return (Reply) video;
        }
        StubServer.data().getAsJsonArray("videos").remove((JsonObject) video);
        return videos(request);
    }

    /** Adds a post of the video to the home wall, as WallRoutes keeps posts; answers the videos. */
    private static Reply postVideoToWall(Request request) {
        Object video = videoToChange(request);
        if (video instanceof Reply) {
            return (Reply) video;
        }
        JsonObject videoObject = (JsonObject) video;
        JsonObject postVideo = new JsonObject();
        postVideo.add("youtubeId", videoObject.get("youtubeId"));
        postVideo.add("url", videoObject.get("videoUrl"));
        postVideo.add("thumbnailUrl", videoObject.get("thumbnailUrl"));
        JsonObject post = new JsonObject();
        post.addProperty("id", "p" + UUID.randomUUID());
        post.addProperty("wall", "home");
        post.addProperty("ownerId", request.user().get("id").getAsString());
        post.add("text", videoObject.get("title"));
        post.addProperty("ts", System.currentTimeMillis());
        post.add("likedBy", new JsonArray());
        post.add("reportedBy", new JsonArray());
        post.addProperty("pinned", false);
        post.add("premium", videoObject.get("premium"));
        post.addProperty("views", 0);
        post.add("video", postVideo);
        StubServer.data().getAsJsonArray("posts").add(post);
        return videos(request);
    }

    /** The albums without their tracks. */
    private static Reply albums(Request request) {
        JsonArray albums = new JsonArray();
        for (JsonElement element : StubServer.data().getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject().deepCopy();
            album.remove("tracks");
            albums.add(album);
        }
        return signedIn(request, albums);
    }

    private static Reply album(Request request) {
        JsonObject album = Data.byId(StubServer.data().getAsJsonArray("albums"), request.param("id"));
        return album == null ? Reply.error(404, "No such album.") : signedIn(request, album);
    }
}
