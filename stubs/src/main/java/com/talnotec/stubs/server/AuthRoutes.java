// Part of the API server stand-in (StubServer): sign-in and the signed-in user's details.
package com.talnotec.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class AuthRoutes {
    private AuthRoutes() {
    }

    static void register(StubServer server) {
        server.route("POST", "/auth/sign-in", AuthRoutes::signIn);
        server.route("GET", "/auth/authorise", AuthRoutes::authorise);
    }

    /** Checks the email and password against the users; a match gets a new user hash. */
    private static Reply signIn(Request request) {
        String email = request.bodyString("email");
        String password = request.bodyString("password");
        for (JsonElement element : StubServer.data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(email)
                    && user.get("password").getAsString().equals(password)) {
                String userHash = UUID.randomUUID().toString();
                StubServer.sessions().put(userHash, user.get("id").getAsString());
                JsonObject reply = new JsonObject();
                reply.addProperty("userHash", userHash);
                return Reply.ok(reply);
            }
        }
        return Reply.error(401, "Wrong email or password.");
    }

    /** The signed-in user's details, without the password. */
    private static Reply authorise(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        JsonObject details = user.deepCopy();
        details.remove("password");
        JsonObject reply = new JsonObject();
        reply.add("user", details);
        reply.add("geoFences", StubServer.data().get("geoFences"));
        return Reply.ok(reply);
    }
}
