// Stand-in for the Firebase SDK class com.google.firebase.database.FirebaseDatabase: one tree of
// values (maps, strings, numbers, booleans) in memory for the whole process. Writes apply at once;
// listeners are called on the main thread with what changed under their location.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys: integer keys first by number, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /** Child values for orderByChild: missing, booleans, numbers, strings, then maps. */
    static final Comparator<Object> VALUE_ORDER = (a, b) -> {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    };

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;
        volatile boolean active = true;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] lastRandom = new int[12];
    private long lastPushTime = -1;

    /**
     * No FirebaseApp or database URL is needed here, unlike Firebase, which requires an
     * initialized default app.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The data lives in memory only: nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // ---- the tree ----

    synchronized void write(String path, Object value) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.once) continue;
            Object now = get(root, r.query.path);
            if (Objects.equals(now, r.last)) continue;
            Object before = r.last;
            r.last = now;
            if (r.listener instanceof ValueEventListener)
                post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot(r.query, now)));
            else childEvents(r, before, now);
        }
    }

    synchronized void addListener(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        r.last = get(root, query.path);
        Object now = r.last;
        if (listener instanceof ValueEventListener) {
            post(r, () -> {
                synchronized (this) {
                    if (once) removeListener(query.path, listener);
                }
                ((ValueEventListener) listener).onDataChange(snapshot(query, now));
            });
        } else {
            childEvents(r, null, now);
        }
    }

    synchronized void removeListener(String path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /**
     * onChildMoved is never called, even when a change reorders an orderByChild query. Firebase
     * reports such moves.
     */
    private void childEvents(Registration r, Object before, Object now) {
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = r.query.getRef();
        Map<String, Object> old = children(before), current = children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!current.containsKey(e.getKey()))
                post(r, () -> l.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue(), ref.child(e.getKey()))));
        }
        String previous = null;
        for (String key : r.query.sortedKeys(current)) {
            DataSnapshot s = new DataSnapshot(ref.child(key), current.get(key), ref.child(key));
            String prev = previous;
            if (!old.containsKey(key)) post(r, () -> l.onChildAdded(s, prev));
            else if (!Objects.equals(old.get(key), current.get(key))) post(r, () -> l.onChildChanged(s, prev));
            previous = key;
        }
    }

    private static DataSnapshot snapshot(Query query, Object value) {
        return new DataSnapshot(query.getRef(), value, query);
    }

    /** Listeners run on the main thread, unless removed before their turn comes. */
    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) event.run();
        });
    }

    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    // ---- values: nodes are TreeMaps never changed after they are stored ----

    static Object get(Object node, String path) {
        if (!path.isEmpty())
            for (String segment : path.split("/")) node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll(children(node));
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** An object becomes a tree by its fields (Gson); lists become maps keyed 0, 1, ... */
    static Object toValue(Object object) {
        return object == null ? null : fromJson(GSON.toJsonTree(object));
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            Number n = p.getAsNumber();
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) return n instanceof Long || n instanceof Integer ? n.longValue() : (long) d;
            return d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object v = fromJson(array.get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                Object v = fromJson(entry.getValue());
                if (v != null) map.put(entry.getKey(), v);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Back to JSON for Gson; a map keyed 0..n-1 reads as a list. */
    static JsonElement toJson(Object value) {
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        Map<String, Object> map = children(value);
        boolean list = true;
        int i = 0;
        // A map reads as a list only when its keys are exactly 0 to n-1. Firebase also renders
        // integer keys as an array, with null gaps, when more than half the slots up to the
        // largest key are filled.
        for (String key : map.keySet()) list &= key.equals(String.valueOf(i++));
        if (list) {
            JsonArray array = new JsonArray();
            for (Object v : map.values()) array.add(toJson(v));
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> e : map.entrySet()) object.add(e.getKey(), toJson(e.getValue()));
        return object;
    }

    private static Long asIndex(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
