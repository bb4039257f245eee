// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served): one in-memory JSON
// tree shared by everything in this process (the app and the server stand-in), with value and child listeners
// called on the main thread, as the real client calls them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private JsonObject root = new JsonObject();
    private final List<Query.ChildRegistration> childListeners = new ArrayList<>();
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    /** Keys made by push() sort in the order they were made. */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        // Real push keys are 20-character ids that mix the time with random characters; here a key
        // is only a dash and the millisecond time padded to 15 digits.
        return String.format("-%015d", lastPushTime);
    }

    /** The value at a path, children sorted by key, or null. */
    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String segment : segments(path)) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(segment);
        }
        return sorted(node);
    }

    /** Writes a value (null removes it) and tells the child listeners of its parent about a new child. */
    void write(String path, Object value) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            String[] segments = segments(path);
            if (segments.length == 0) {
                root = value == null ? new JsonObject() : GSON.toJsonTree(value).getAsJsonObject();
                return;
            }
            JsonObject parent = root;
            for (int i = 0; i < segments.length - 1; i++) {
                JsonElement child = parent.get(segments[i]);
                if (child == null || !child.isJsonObject()) {
                    if (value == null) {
                        return;
                    }
                    child = new JsonObject();
                    parent.add(segments[i], child);
                }
                parent = child.getAsJsonObject();
            }
            String key = segments[segments.length - 1];
            boolean added = !parent.has(key);
            if (value == null) {
                // A removed child reaches no listener here, while the real client calls
                // onChildRemoved.
                parent.remove(key);
                return;
            }
            JsonElement element = GSON.toJsonTree(value);
            parent.add(key, element);
            if (added) {
                String parentPath = path.substring(0, Math.max(0, path.lastIndexOf('/')));
                for (Query.ChildRegistration registration : childListeners) {
                    // Only a new direct child of the listened path is reported; the real client
                    // also reports changed children, which this stub never does.
                    if (registration.path.equals(parentPath)) {
                        DataSnapshot snapshot = new DataSnapshot(key, element);
                        calls.add(() -> registration.listener.onChildAdded(snapshot, null));
                    }
                }
            }
        }
        for (Runnable call : calls) {
            onMain(call);
        }
    }

    synchronized void addChildListener(Query.ChildRegistration registration) {
        childListeners.add(registration);
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        childListeners.removeIf(registration -> registration.listener == listener);
    }

    static void onMain(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static JsonElement sorted(JsonElement node) {
        if (node == null || !node.isJsonObject()) {
            return node;
        }
        TreeMap<String, JsonElement> byKey = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
            byKey.put(entry.getKey(), entry.getValue());
        }
        JsonObject copy = new JsonObject();
        byKey.forEach(copy::add);
        return copy;
    }
}
