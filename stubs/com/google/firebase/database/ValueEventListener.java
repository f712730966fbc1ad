package com.google.firebase.database;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
