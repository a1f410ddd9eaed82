// Stand-in for the Firebase SDK class com.google.firebase.database.DataSnapshot: an unchanging
// copy of the value at a location of the in-memory database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;
    private final Query order;

    DataSnapshot(DatabaseReference ref, Object value, Query order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public boolean exists() {
        return value != null;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Maps the stored value onto the class by its fields, as Firebase maps beans. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        try {
            return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.toJson(value), valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getName(), e);
        }
    }

    /** The children in the order of the query the snapshot came from (by key otherwise). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        var map = FirebaseDatabase.children(value);
        for (String key : order.sortedKeys(map))
            children.add(new DataSnapshot(ref.child(key), map.get(key), ref.child(key)));
        return children;
    }
}
