package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 * Holds the in-memory tree and the live child listeners, and converts values to and from models.
 */
final class Store {

    private static final Gson GSON = new Gson();

    /** The tree. Maps are never changed once stored: a write copies the maps along its path. */
    private static Object root;
    private static final List<LiveListener> listeners = new ArrayList<>();
    /** Bumped by a reset, so events posted before it are dropped. */
    private static int generation;

    private Store() {
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object get(List<String> path) {
        return get(root, path);
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    static void set(List<String> path, Object value) {
        Object plain = toPlain(value);
        if (path.isEmpty() && plain == null) {
            // The instance outlives each Robolectric test, so clearing the root also drops live listeners and pending events.
            root = null;
            listeners.clear();
            generation++;
            return;
        }
        root = put(root, path, 0, plain);
        for (LiveListener listener : new ArrayList<>(listeners)) {
            listener.update();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static void listen(Query query, final ChildEventListener listener) {
        LiveListener live = new LiveListener(query, listener);
        listeners.add(live);
        final List<Map.Entry<String, Object>> initial = live.last;
        post(() -> {
            String previous = null;
            for (Map.Entry<String, Object> child : initial) {
                listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue(), null), previous);
                previous = child.getKey();
            }
        });
    }

    static void unlisten(ChildEventListener listener) {
        listeners.removeIf(live -> live.listener == listener);
    }

    /** Runs the task on the main thread later, unless the data is reset first. */
    static void post(final Runnable task) {
        final int postedIn = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (postedIn == generation) {
                task.run();
            }
        });
    }

    /** Converts a value to the stored form: String, Boolean, Long, Double or a map of those, or null. */
    static Object toPlain(Object value) {
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return number(primitive.getAsNumber());
            }
            return primitive.getAsString();
        }
        // null; arrays are not used by the app
        return null;
    }

    /** Whole numbers become Long, others Double. */
    private static Object number(Number number) {
        if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
            return number.longValue();
        }
        double d = number.doubleValue();
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            return (long) d;
        }
        return d;
    }

    static <T> T toModel(Object value, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }

    /** Keys that are 32-bit integers come first, in numeric order, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null && !x.equals(y)) {
            return x.compareTo(y);
        }
        if (x != null && y == null) {
            return -1;
        }
        if (x == null && y != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Orders null, false, true, numbers, strings, then maps. */
    static int compareValues(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) {
            return byRank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    /** A child listener with the query's children as it last reported them. */
    private static class LiveListener {
        final Query query;
        final ChildEventListener listener;
        List<Map.Entry<String, Object>> last;

        LiveListener(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
            this.last = query.children(get(query.path));
        }

        /** Reports removed children, then added and changed ones in the query's order. */
        void update() {
            List<Map.Entry<String, Object>> old = last;
            List<Map.Entry<String, Object>> now = query.children(get(query.path));
            last = now;
            Map<String, Object> before = new HashMap<>();
            for (Map.Entry<String, Object> child : old) {
                before.put(child.getKey(), child.getValue());
            }
            Map<String, Object> after = new HashMap<>();
            for (Map.Entry<String, Object> child : now) {
                after.put(child.getKey(), child.getValue());
            }

            final List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> child : old) {
                if (!after.containsKey(child.getKey())) {
                    final DataSnapshot removed = new DataSnapshot(child.getKey(), child.getValue(), null);
                    events.add(() -> listener.onChildRemoved(removed));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
                final String previousKey = previous;
                if (!before.containsKey(child.getKey())) {
                    events.add(() -> listener.onChildAdded(snapshot, previousKey));
                } else if (!before.get(child.getKey()).equals(child.getValue())) {
                    events.add(() -> listener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
            if (!events.isEmpty()) {
                post(() -> {
                    for (Runnable event : events) {
                        event.run();
                    }
                });
            }
        }
    }
}
