package com.google.firebase.database;

import java.util.Collections;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 * One instance per process; the data lives in memory (see Store).
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Store.split(path));
    }
}
