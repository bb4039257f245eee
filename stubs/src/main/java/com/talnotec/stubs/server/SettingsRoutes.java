// Part of the API server stand-in (StubServer): the app environment, the profile, the wallet, the subscription plans
// and the user's subscription, from the seed's "settings" key and its users.
package com.talnotec.stubs.server;

import com.google.gson.JsonObject;

final class SettingsRoutes {
    private SettingsRoutes() {
    }

    static void register(StubServer server) {
        server.route("GET", "/app/environment", request -> Reply.ok(settings().get("environment")));
        server.route("GET", "/settings/profile", SettingsRoutes::profile);
        server.route("POST", "/settings/profile", SettingsRoutes::saveProfile);
        server.route("GET", "/settings/wallet", SettingsRoutes::wallet);
        server.route("GET", "/subscriptions/plans", request -> Reply.ok(settings().get("plans")));
        server.route("GET", "/subscriptions/mine", SettingsRoutes::subscription);
    }

    private static JsonObject settings() {
        return StubServer.data().getAsJsonObject("settings");
    }

    private static Reply profile(Request request) {
        JsonObject user = request.user();
        return user == null ? Reply.notSignedIn() : Reply.ok(profileOf(user));
    }

    /** Saves the username and email; neither may be empty. */
    private static Reply saveProfile(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        String username = request.bodyString("username").trim();
        String email = request.bodyString("email").trim();
        if (username.isEmpty() || email.isEmpty()) {
            return Reply.error(400, "The username and the email must not be empty.");
        }
        user.addProperty("username", username);
        user.addProperty("email", email);
        return Reply.ok(profileOf(user));
    }

    private static JsonObject profileOf(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.add("username", user.get("username"));
        profile.add("email", user.get("email"));
        return profile;
    }

    /** The user's coin balance (0 without a wallet) and the coin packs on sale. */
    private static Reply wallet(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        JsonObject balances = settings().getAsJsonObject("balances");
        String id = user.get("id").getAsString();
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", balances.has(id) ? balances.get(id).getAsInt() : 0);
        wallet.add("packs", settings().get("coinPacks"));
        return Reply.ok(wallet);
    }

    /** A user is subscribed when the seed names the platform they bought it on. */
    private static Reply subscription(Request request) {
        JsonObject user = request.user();
        if (user == null) {
            return Reply.notSignedIn();
        }
        JsonObject platforms = settings().getAsJsonObject("platforms");
        String id = user.get("id").getAsString();
        JsonObject subscription = new JsonObject();
        subscription.addProperty("subscribed", platforms.has(id));
        subscription.add("platform", platforms.get(id));
        return Reply.ok(subscription);
    }
}
