// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseReference: a path of
// the in-memory database; equal paths give equal references.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String segment : pathString.split("/"))
            if (!segment.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(segment);
        return new DatabaseReference(db, p.toString());
    }

    /** A child with a new unique, time-ordered key. */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores the value (an object by its fields); null removes the location. */
    public Task<Void> setValue(Object value) {
        db.write(path, FirebaseDatabase.toValue(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        db.write(path, null);
        return Tasks.forResult(null);
    }
}
