// Stand-in for the app's API server: a small HTTP server on 127.0.0.1 answering the endpoints of
// com.talnotec.app.network.ApiService from in-memory data seeded from stub-data.json.
package com.talnotec.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each area of the API registers its routes in the constructor (one class per area). Handlers
 * run one at a time, so they read and change the data without further locking.
 */
public final class StubServer {
    private static final String SERVING = "com.talnotec.stubs.server.serving";
    private static StubServer running;
    private static JsonObject data;
    private static final Map<String, String> sessions = new HashMap<>();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    /** A route's answer to a request. */
    public interface Handler {
        Reply handle(Request request);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AuthRoutes.register(this);
        NotificationRoutes.register(this);
        WallRoutes.register(this);
        SettingsRoutes.register(this);
        MediaRoutes.register(this);
        LiveRoutes.register(this);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /**
     * Starts the server once; later calls return the running one. Robolectric loads this class
     * anew in each sandbox, so a start from another sandbox takes over the port the JVM serves on.
     */
    public static synchronized StubServer start() {
        Object serving = System.getProperties().get(SERVING);
        if (running == null || serving != running.http) {
            if (serving instanceof HttpServer) {
                ((HttpServer) serving).stop(0);
            }
            if (data == null) {
                reset();
            }
            try {
                running = new StubServer(port());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.getProperties().put(SERVING, running.http);
        }
        return running;
    }

    public synchronized void stop() {
        http.stop(0);
        System.getProperties().remove(SERVING, http);
        synchronized (StubServer.class) {
            running = null;
        }
    }

    /** Drops every change and signs everyone out: the data is the seed again. */
    public static synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        LiveRoutes.reset();
    }

    /** The in-memory data; callers hold the StubServer class lock (handlers always do). */
    static JsonObject data() {
        return data;
    }

    /** Signed-in users: user hash to user id. */
    static Map<String, String> sessions() {
        return sessions;
    }

    /** Registers a handler; pattern segments in braces, such as {id}, match any one segment. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    static int port() {
        Properties properties = new Properties();
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-server.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Integer.parseInt(properties.getProperty("port", "8089"));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        for (Route route : routes) {
            Map<String, String> params = match(route.pattern, path);
            if (params != null && route.method.equals(exchange.getRequestMethod())) {
                Request request = new Request(exchange, params);
                synchronized (StubServer.class) {
                    return route.handler.handle(request);
                }
            }
        }
        return Reply.error(404, "No such endpoint: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
            } else if (!pattern[i].equals(path[i])) {
                return null;
            }
        }
        return params;
    }
}
