package com.google.firebase.storage;

/**
 * Working replacement for Firebase Storage, written for this app.
 */
public class StorageMetadata {

    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
