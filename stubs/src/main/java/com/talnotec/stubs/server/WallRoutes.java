// Part of the API server stand-in (StubServer): the walls (home, fan, premium), their posts, the
// posts' comments, likes, pins and reports, the user search for mentions and blocking users.
package com.talnotec.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class WallRoutes {
    private WallRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/walls/{type}", signedIn(WallRoutes::wall));
        server.route("POST", "/walls/{type}", signedIn(WallRoutes::createPost));
        server.route("GET", "/posts/{id}", withPost((request, user, post) -> Reply.ok(postView(post, user))));
        server.route("PUT", "/posts/{id}", withPost(WallRoutes::editPost));
        server.route("DELETE", "/posts/{id}", withPost(WallRoutes::deletePost));
        server.route("POST", "/posts/{id}/pin", withPost((request, user, post) -> pin(user, post, true)));
        server.route("DELETE", "/posts/{id}/pin", withPost((request, user, post) -> pin(user, post, false)));
        server.route("POST", "/posts/{id}/like", withPost((request, user, post) -> like(user, post, true)));
        server.route("DELETE", "/posts/{id}/like", withPost((request, user, post) -> like(user, post, false)));
        server.route("POST", "/posts/{id}/report", withPost(WallRoutes::report));
        server.route("GET", "/posts/{id}/comments", withPost(WallRoutes::comments));
        server.route("POST", "/posts/{id}/comments", withPost(WallRoutes::addComment));
        server.route("POST", "/comments/{id}/like", signedIn((request, user) -> likeComment(request, user, true)));
        server.route("DELETE", "/comments/{id}/like", signedIn((request, user) -> likeComment(request, user, false)));
        server.route("GET", "/users", signedIn(WallRoutes::users));
        server.route("POST", "/users/{id}/block", signedIn((request, user) -> block(request, user, true)));
        server.route("DELETE", "/users/{id}/block", signedIn((request, user) -> block(request, user, false)));
    }

    private interface UserHandler {
        Reply handle(Request request, JsonObject user);
    }

    private interface PostHandler {
        Reply handle(Request request, JsonObject user, JsonObject post);
    }

    private static StubServer.Handler signedIn(UserHandler handler) {
        return request -> {
            JsonObject user = request.user();
            return user == null ? Reply.notSignedIn() : handler.handle(request, user);
        };
    }

    private static StubServer.Handler withPost(PostHandler handler) {
        return signedIn((request, user) -> {
            JsonObject post = Data.byId(posts(), request.param("id"));
            return post == null ? Reply.error(404, "This post no longer exists.") : handler.handle(request, user, post);
        });
    }

    private static JsonArray posts() {
        return StubServer.data().getAsJsonArray("posts");
    }

    private static JsonArray comments() {
        return StubServer.data().getAsJsonArray("comments");
    }

    private static String role(JsonObject user) {
        return user.get("roleId").getAsString();
    }

    /** Artists (2) and managers (3). */
    private static boolean isArtistOrManager(JsonObject user) {
        return role(user).equals("2") || role(user).equals("3");
    }

    private static boolean owns(JsonObject user, JsonObject item, String ownerKey) {
        return item.get(ownerKey).getAsString().equals(user.get("id").getAsString());
    }

    /** The wall's posts, pinned first, then the newest first. Fans without a subscription (role 0) do not see the premium wall. */
    private static Reply wall(Request request, JsonObject user) {
        String type = request.param("type");
        if (type.equals("premium") && role(user).equals("0")) {
            return Reply.error(403, "Subscribe to see the premium wall.");
        }
        List<JsonObject> wall = new ArrayList<>();
        for (JsonElement element : posts()) {
            if (element.getAsJsonObject().get("wall").getAsString().equals(type)) {
                wall.add(element.getAsJsonObject());
            }
        }
        wall.sort(Comparator.comparing((JsonObject post) -> !post.get("pinned").getAsBoolean())
                .thenComparing(post -> -post.get("ts").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject post : wall) {
            data.add(postView(post, user));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.ok(reply);
    }

    private static Reply createPost(Request request, JsonObject user) {
        JsonObject post = new JsonObject();
        post.addProperty("id", "p" + UUID.randomUUID());
        post.addProperty("wall", request.param("type"));
        post.addProperty("ownerId", user.get("id").getAsString());
        post.addProperty("text", request.bodyString("text"));
        post.addProperty("ts", System.currentTimeMillis());
        post.add("likedBy", new JsonArray());
        post.add("reportedBy", new JsonArray());
        post.addProperty("pinned", false);
        post.addProperty("premium", false);
        post.addProperty("views", 0);
        setPhoto(request, post);
        posts().add(post);
        return Reply.ok(postView(post, user));
    }

    /** The owner, an artist or a manager edits a post. */
    private static Reply editPost(Request request, JsonObject user, JsonObject post) {
        if (!owns(user, post, "ownerId") && !isArtistOrManager(user)) {
            return Reply.error(403, "You cannot edit this post.");
        }
        post.addProperty("text", request.bodyString("text"));
        setPhoto(request, post);
        return Reply.ok(postView(post, user));
    }

    /** A photo sent as a data URI becomes the post's photo. */
    private static void setPhoto(Request request, JsonObject post) {
        String photo = request.bodyString("photo");
        if (!photo.isEmpty()) {
            JsonObject photoObject = new JsonObject();
            photoObject.addProperty("url", photo);
            post.add("photo", photoObject);
        }
    }

    /** The owner, an artist or a manager deletes a post, with its comments. */
    private static Reply deletePost(Request request, JsonObject user, JsonObject post) {
        if (!owns(user, post, "ownerId") && !isArtistOrManager(user)) {
            return Reply.error(403, "You cannot delete this post.");
        }
        posts().remove(post);
        for (JsonObject comment : commentsOf(post)) {
            comments().remove(comment);
        }
        return Reply.ok(new JsonObject());
    }

    private static Reply pin(JsonObject user, JsonObject post, boolean pinned) {
        if (!isArtistOrManager(user)) {
            return Reply.error(403, "Only the artist can pin posts.");
        }
        post.addProperty("pinned", pinned);
        return Reply.ok(postView(post, user));
    }

    /** Adds or removes the user in the post's likedBy. */
    private static Reply like(JsonObject user, JsonObject post, boolean liked) {
        JsonArray likedBy = post.getAsJsonArray("likedBy");
        JsonPrimitive userId = user.getAsJsonPrimitive("id");
        likedBy.remove(userId);
        if (liked) {
            likedBy.add(userId);
        }
        return Reply.ok(postView(post, user));
    }

    private static Reply report(Request request, JsonObject user, JsonObject post) {
        JsonArray reportedBy = post.getAsJsonArray("reportedBy");
        if (!reportedBy.contains(user.get("id"))) {
            reportedBy.add(user.get("id"));
        }
        return Reply.ok(new JsonObject());
    }

    /** The post's comments, the oldest first; edge: there are no more. */
    private static Reply comments(Request request, JsonObject user, JsonObject post) {
        JsonArray data = new JsonArray();
        for (JsonObject comment : commentsOf(post)) {
            data.add(commentView(comment, user));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("edge", true);
        reply.add("data", data);
        return Reply.ok(reply);
    }

    private static Reply addComment(Request request, JsonObject user, JsonObject post) {
        String msg = request.bodyString("msg").trim();
        if (msg.isEmpty()) {
            return Reply.error(400, "A comment needs some text.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + UUID.randomUUID());
        comment.add("postId", post.get("id"));
        comment.add("userId", user.get("id"));
        comment.addProperty("ts", System.currentTimeMillis());
        comment.addProperty("msg", msg);
        comment.add("likedBy", new JsonArray());
        comment.addProperty("reports", 0);
        JsonElement mentions = request.body().get("mentions");
        comment.add("mentions", mentions != null && mentions.isJsonArray() ? mentions : new JsonArray());
        comments().add(comment);
        return Reply.ok(commentView(comment, user));
    }

    private static Reply likeComment(Request request, JsonObject user, boolean liked) {
        JsonObject comment = Data.byId(comments(), request.param("id"));
        if (comment == null) {
            return Reply.error(404, "This comment no longer exists.");
        }
        JsonArray likedBy = comment.getAsJsonArray("likedBy");
        likedBy.remove(user.get("id"));
        if (liked) {
            likedBy.add(user.get("id"));
        }
        return Reply.ok(commentView(comment, user));
    }

    /** The users whose name starts with the prefix, case aside, for mentions. */
    private static Reply users(Request request, JsonObject user) {
        String prefix = request.query("username") == null ? "" : request.query("username").toLowerCase();
        JsonArray data = new JsonArray();
        for (JsonElement element : StubServer.data().getAsJsonArray("users")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("username").getAsString().toLowerCase().startsWith(prefix)) {
                data.add(userView(candidate));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.ok(reply);
    }

    /** Adds or removes the user in the signed-in user's blockedUsers. */
    private static Reply block(Request request, JsonObject user, boolean blocked) {
        if (Data.byId(StubServer.data().getAsJsonArray("users"), request.param("id")) == null) {
            return Reply.error(404, "No such user.");
        }
        if (!user.has("blockedUsers")) {
            user.add("blockedUsers", new JsonArray());
        }
        JsonArray blockedUsers = user.getAsJsonArray("blockedUsers");
        JsonPrimitive id = new JsonPrimitive(request.param("id"));
        blockedUsers.remove(id);
        if (blocked) {
            blockedUsers.add(id);
        }
        return Reply.ok(new JsonObject());
    }

    private static List<JsonObject> commentsOf(JsonObject post) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : comments()) {
            if (element.getAsJsonObject().get("postId").equals(post.get("id"))) {
                list.add(element.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing(comment -> comment.get("ts").getAsLong()));
        return list;
    }

    private static JsonObject userView(JsonObject user) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "username", "roleId"}) {
            view.add(key, user.get(key));
        }
        return view;
    }

    private static JsonObject userById(JsonElement id) {
        return userView(Data.byId(StubServer.data().getAsJsonArray("users"), id.getAsString()));
    }

    /** The post as the given user sees it: its owner, counts and whether the user liked it. */
    private static JsonObject postView(JsonObject post, JsonObject user) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "text", "ts", "pinned", "premium", "views", "photo", "video"}) {
            if (post.has(key)) {
                view.add(key, post.get(key));
            }
        }
        view.add("owner", userById(post.get("ownerId")));
        JsonArray likedBy = post.getAsJsonArray("likedBy");
        view.addProperty("likes", likedBy.size());
        view.addProperty("liked", likedBy.contains(user.get("id")));
        List<JsonObject> postComments = commentsOf(post);
        view.addProperty("comments", postComments.size());
        if (!postComments.isEmpty()) {
            view.add("lastCommentTs", postComments.get(postComments.size() - 1).get("ts"));
        }
        return view;
    }

    private static JsonObject commentView(JsonObject comment, JsonObject user) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "ts", "msg", "reports"}) {
            view.add(key, comment.get(key));
        }
        view.add("user", userById(comment.get("userId")));
        JsonArray likedBy = comment.getAsJsonArray("likedBy");
        view.addProperty("likes", likedBy.size());
        view.addProperty("liked", likedBy.contains(user.get("id")));
        JsonArray mentions = new JsonArray();
        for (JsonElement id : comment.getAsJsonArray("mentions")) {
            mentions.add(userById(id));
        }
        view.add("mentions", mentions);
        return view;
    }
}
