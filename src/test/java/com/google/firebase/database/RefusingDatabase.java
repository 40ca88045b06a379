/*
 * Simulates a database whose writes through updateChildren always fail with a permission error,
 * while the inherited reads keep working. getReference hands out a Ref at the root, and child
 * keeps returning Ref, so paths reached through child refuse writes too. swap uses reflection to
 * put a database in the static field behind getInstance(), so a test can install this one and
 * later put the previous one back.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.Map;

/** Plays a server whose rules refuse every write, as a lost permission does; reads still work. */
public final class RefusingDatabase extends FirebaseDatabase {

    private static final class Ref extends DatabaseReference {
        Ref(FirebaseDatabase database, String[] path) {
            super(database, path);
        }

        @Override
        public DatabaseReference child(String relativePath) {
            return new Ref(database, join(path, relativePath));
        }

        @Override
        public Task<Void> updateChildren(Map<String, Object> values) {
            return Tasks.forException(new Exception("Permission denied"));
        }
    }

    @Override
    public DatabaseReference getReference() {
        return new Ref(this, new String[0]);
    }

    /** Puts this database, or the one given back, in place of getInstance()'s; returns the one it replaced. */
    public static FirebaseDatabase swap(FirebaseDatabase database) throws Exception {
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        // The field is static, so null serves as the target for both get and set.
        instance.setAccessible(true);
        FirebaseDatabase old = (FirebaseDatabase) instance.get(null);
        instance.set(null, database);
        return old;
    }
}
