// Stand-in for Firebase Realtime Database: a read of a location's children, in key order, optionally only the last n.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    final int limitToLast;
    private final List<ValueEventListener> pendingValueListeners = new ArrayList<>();

    Query(FirebaseDatabase database, String path, int limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
    }

    public Query limitToLast(int limit) {
        // A limit of zero or below means no limit here; the real client throws
        // IllegalArgumentException for it.
        return new Query(database, path, limit);
    }

    /** Calls the listener once, on the main thread, with the query's current value; removing it first cancels that. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (pendingValueListeners) {
            pendingValueListeners.add(listener);
        }
        DataSnapshot snapshot = new DataSnapshot(key(), limited(database.read(path)));
        FirebaseDatabase.onMain(() -> {
            synchronized (pendingValueListeners) {
                if (!pendingValueListeners.remove(listener)) {
                    return;
                }
            }
            listener.onDataChange(snapshot);
        });
    }

    /** Calls onChildAdded for each child the query holds now, then for each child added later. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        for (DataSnapshot child : new DataSnapshot(key(), limited(database.read(path))).getChildren()) {
            // previousChildName is null here; the real client passes the preceding child's key.
            FirebaseDatabase.onMain(() -> listener.onChildAdded(child, null));
        }
        // Later children are reported whatever limitToLast is, unlike the real client.
        database.addChildListener(new ChildRegistration(path, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (pendingValueListeners) {
            pendingValueListeners.remove(listener);
        }
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }

    String key() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private JsonElement limited(JsonElement value) {
        if (limitToLast <= 0 || value == null || !value.isJsonObject()) {
            return value;
        }
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(value.getAsJsonObject().entrySet());
        JsonObject last = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : entries.subList(Math.max(0, entries.size() - limitToLast), entries.size())) {
            last.add(entry.getKey(), entry.getValue());
        }
        return last;
    }

    static final class ChildRegistration {
        final String path;
        final ChildEventListener listener;

        ChildRegistration(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
