// Plain stand-in for Firebase Authentication's sign-in result, written for this app so its code can run (and does no network).
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
