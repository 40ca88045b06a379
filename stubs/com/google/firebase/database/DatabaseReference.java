// Stand-in for Firebase's realtime database: a place in the tree, to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, Integer.MAX_VALUE);
    }

    static String[] join(String[] base, String relative) {
        List<String> segments = new ArrayList<>(Arrays.asList(base));
        for (String segment : relative.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    public DatabaseReference child(String relativePath) {
        return new DatabaseReference(database, join(path, relativePath));
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        // Applies the write synchronously; Firebase's returned task finishes only once the server
        // has the write.
        database.write(path, values);
        return Tasks.forResult(null);
    }
}
