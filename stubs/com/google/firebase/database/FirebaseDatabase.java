// Stand-in for Firebase's realtime database: the server and its client in one, in memory, for
// this app's process. Values are kept as a Gson JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();

    private final JsonObject root = new JsonObject();
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean persistenceEnabled;
    private long lastPushTime;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Data lives as long as the process here, so this only records the choice. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        // Accepted at any time, while Firebase throws DatabaseException if this comes after any
        // other use of the instance.
        persistenceEnabled = enabled;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized String nextPushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        // Keys here are 13 hex digits of time and a 6-digit hex counter; Firebase's push IDs are
        // 20 characters of time and random bits in its own alphabet.
        return String.format("-%013x%06x", lastPushTime, ++pushCount);
    }

    /** Writes each value at its path (relative to base), then tells the listeners whose data changed. */
    synchronized void write(String[] base, Map<String, Object> values) {
        JsonObject before = root.deepCopy();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String[] path = DatabaseReference.join(base, entry.getKey());
            set(root, path, 0, resolve(GSON.toJsonTree(entry.getValue()), now));
        }
        for (Object[] registration : new ArrayList<>(listeners)) {
            Query query = (Query) registration[0];
            DataSnapshot old = query.snapshot(before);
            DataSnapshot current = query.snapshot(root);
            if (!Objects.equals(old.value, current.value)) {
                deliver((ValueEventListener) registration[1], current);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new Object[]{query, listener});
        }
        deliver(listener, query.snapshot(root));
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (Object[] registration : new ArrayList<>(listeners)) {
            // Drops this listener from every query, whereas Firebase removes it only from the
            // query the call was made on.
            if (registration[1] == listener) {
                listeners.remove(registration);
            }
        }
    }

    private void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Sets value under node at path[i..]; null, JSON null or an empty object removes it. */
    private static void set(JsonObject node, String[] path, int i, JsonElement value) {
        if (path.length == 0) {
            for (String key : new ArrayList<>(node.keySet())) {
                node.remove(key);
            }
            if (value instanceof JsonObject) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) value).entrySet()) {
                    node.add(e.getKey(), e.getValue());
                }
            }
            return;
        }
        String key = path[i];
        if (i == path.length - 1) {
            if (value == null || value.isJsonNull() || (value instanceof JsonObject && ((JsonObject) value).size() == 0)) {
                node.remove(key);
            } else {
                node.add(key, value);
            }
            return;
        }
        JsonElement child = node.get(key);
        if (!(child instanceof JsonObject)) {
            child = new JsonObject();
            node.add(key, child);
        }
        set((JsonObject) child, path, i + 1, value);
        if (((JsonObject) child).size() == 0) {
            node.remove(key);
        }
    }

    /** Puts the write's time in place of each ServerValue.TIMESTAMP. */
    private static JsonElement resolve(JsonElement value, long now) {
        if (value instanceof JsonObject) {
            JsonObject object = (JsonObject) value;
            if (object.size() == 1 && object.has(".sv")) {
                // Uses the device clock at the write; Firebase fills in the server's time.
                return GSON.toJsonTree(now);
            }
            for (String key : new ArrayList<>(object.keySet())) {
                object.add(key, resolve(object.get(key), now));
            }
        }
        return value;
    }
}
