package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 * A path with an order (by key, or by a child's value) and optional inclusive bounds on it.
 */
public class Query {

    final List<String> path;
    /** Path of the child whose value orders the children; null orders by key. */
    final List<String> orderPath;
    /** Inclusive bounds on the ordered value (the key when ordered by key); null for none. */
    final Object start;
    final Object end;

    Query(List<String> path, List<String> orderPath, Object start, Object end) {
        this.path = path;
        this.orderPath = orderPath;
        this.start = start;
        this.end = end;
    }

    public Query orderByKey() {
        return new Query(path, null, start, end);
    }

    public Query orderByChild(String child) {
        return new Query(path, Store.split(child), start, end);
    }

    public Query equalTo(double value) {
        Object number = Store.toPlain(value);
        return new Query(path, orderPath, number, number);
    }

    public Query equalTo(String value) {
        return new Query(path, orderPath, value, value);
    }

    public Query startAt(String value) {
        return new Query(path, orderPath, value, end);
    }

    public Query endAt(String value) {
        return new Query(path, orderPath, start, value);
    }

    /** Calls back once, on the main thread, with the data as it is then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Store.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(this, listener);
        return listener;
    }

    /** Stops the child listener; events already posted to the main thread still arrive. */
    public void removeEventListener(ChildEventListener listener) {
        Store.unlisten(listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = Store.get(path);
        if (start == null && end == null) {
            return new DataSnapshot(key, node, this);
        }
        Map<String, Object> matching = new HashMap<>();
        for (Map.Entry<String, Object> child : children(node)) {
            matching.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, matching.isEmpty() ? null : matching, this);
    }

    /** The children of node that fall within the bounds, in this query's order. */
    @SuppressWarnings("unchecked")
    List<Map.Entry<String, Object>> children(Object node) {
        List<Map.Entry<String, Object>> result = new ArrayList<>();
        if (!(node instanceof Map)) {
            return result;
        }
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (inBounds(child)) {
                result.add(child);
            }
        }
        Collections.sort(result, (a, b) -> {
            if (orderPath != null) {
                int byValue = Store.compareValues(orderValue(a), orderValue(b));
                if (byValue != 0) {
                    return byValue;
                }
            }
            return Store.compareKeys(a.getKey(), b.getKey());
        });
        return result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return Store.get(child.getValue(), orderPath);
    }

    private boolean inBounds(Map.Entry<String, Object> child) {
        if (orderPath == null) {
            return (start == null || Store.compareKeys(child.getKey(), String.valueOf(start)) >= 0)
                    && (end == null || Store.compareKeys(child.getKey(), String.valueOf(end)) <= 0);
        }
        Object value = orderValue(child);
        return (start == null || Store.compareValues(value, start) >= 0)
                && (end == null || Store.compareValues(value, end) <= 0);
    }
}
