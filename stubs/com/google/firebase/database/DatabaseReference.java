package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 * A location in the tree; writes apply at once and listeners hear of them on the main thread.
 */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Store.split(pathString));
        return new DatabaseReference(childPath);
    }

    /** Stores the value (a POJO as a map of its fields); null deletes the node. */
    public void setValue(Object value) {
        Store.set(path, value);
    }
}
