// Stand-in for Firebase's realtime database: a read of one place, ordered and limited.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, String[] path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        // A second order replaces the first; Firebase throws IllegalArgumentException when orderBy
        // calls are combined.
        return new Query(database, path, key, limit);
    }

    public Query limitToLast(int count) {
        // Any count is taken and replaces an earlier limit; Firebase throws
        // IllegalArgumentException for a count below one or a second limit.
        return new Query(database, path, orderBy, count);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    /** This query's data in the tree under root: children in its order, the last `limit` of them. */
    DataSnapshot snapshot(JsonObject root) {
        JsonElement node = root;
        for (String segment : path) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(segment) : null;
        }
        String key = path.length == 0 ? null : path[path.length - 1];
        if (!(node instanceof JsonObject)) {
            return new DataSnapshot(key, node == null ? null : node.deepCopy());
        }
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>(((JsonObject) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int byValue = orderBy == null ? 0 : compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
                // Ties fall to plain string order of keys; Firebase puts keys that parse as 32-bit
                // integers first, in numeric order, then the rest as strings.
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        JsonObject ordered = new JsonObject();
        for (Map.Entry<String, JsonElement> child : children.subList(Math.max(0, children.size() - limit), children.size())) {
            ordered.add(child.getKey(), child.getValue().deepCopy());
        }
        return new DataSnapshot(key, ordered);
    }

    private JsonElement sortValue(JsonElement child) {
        return child instanceof JsonObject ? ((JsonObject) child).get(orderBy) : null;
    }

    /** Missing first, then booleans, numbers, strings and objects, each in its natural order. */
    private static int compareValues(JsonElement a, JsonElement b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || rank(a) == 0 || rank(a) == 4) {
            return rank;
        }
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        if (x.isBoolean()) {
            return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
        }
        if (x.isNumber()) {
            return Double.compare(x.getAsDouble(), y.getAsDouble());
        }
        return x.getAsString().compareTo(y.getAsString());
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (!value.isJsonPrimitive()) {
            return 4;
        }
        JsonPrimitive p = value.getAsJsonPrimitive();
        return p.isBoolean() ? 1 : p.isNumber() ? 2 : 3;
    }
}
