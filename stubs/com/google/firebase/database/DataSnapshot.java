package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 * A node's key and value at one moment; the value is a String, Boolean, Long, Double or Map.
 */
public class DataSnapshot {

    private static final Query BY_KEY = new Query(Collections.<String>emptyList(), null, null, null);

    private final String key;
    private final Object value;
    /** Orders getChildren(): the query this snapshot was read through, or by key. */
    private final Query order;

    DataSnapshot(String key, Object value, Query order) {
        this.key = key;
        this.value = value;
        this.order = order != null ? order : BY_KEY;
    }

    public DataSnapshot child(String path) {
        List<String> childPath = Store.split(path);
        if (childPath.isEmpty()) {
            return this;
        }
        return new DataSnapshot(childPath.get(childPath.size() - 1), Store.get(value, childPath), null);
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return Store.toModel(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : order.children(value)) {
            children.add(new DataSnapshot(child.getKey(), child.getValue(), null));
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }
}
