package com.google.firebase.database;

/**
 * Working replacement for the Firebase Realtime Database server and client, written for this app.
 * The in-memory database never cancels a listener, so no error is ever created.
 */
public class DatabaseError {
}
