// Plain stand-in for Firebase Authentication, written for this app so its code can run (and does no network).
// Any email/password pair signs in; the signed-in user is kept in memory only.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Signs in at once whatever the password: the uid is derived from the email (same email, same
     * uid) and the display name is the part of the email before '@'.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String uid = "uid-" + Integer.toHexString(email.hashCode());
        int at = email.indexOf('@');
        String displayName = at >= 0 ? email.substring(0, at) : email;
        currentUser = new FirebaseUser(uid, displayName, email);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
