// Stand-in for the Firebase SDK class com.google.firebase.database.Query: a location of the
// in-memory database, optionally ordered by a child, to listen on.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase db;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase db, String path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String childPath) {
        return new Query(db, path, childPath);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** Local data only: nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Called on the main thread with onChildAdded for each present child, then for each change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    /** Called once on the main thread with the present value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener);
    }

    /** Keys in this query's order: by the ordering child's value (then key), or by key. */
    List<String> sortedKeys(Map<String, Object> children) {
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy != null)
            keys.sort(Comparator.comparing((String k) -> FirebaseDatabase.get(children.get(k), orderBy), FirebaseDatabase.VALUE_ORDER));
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Query && o.getClass() == getClass() && ((Query) o).path.equals(path) && Objects.equals(((Query) o).orderBy, orderBy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, orderBy);
    }
}
