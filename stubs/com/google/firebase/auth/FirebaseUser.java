// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseUser: one account of the
// in-memory account service kept by FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Never demands a recent sign-in, unlike Firebase, which can fail with
     * FirebaseAuthRecentLoginRequiredException.
     */
    public Task<Void> updatePassword(String newPassword) {
        synchronized (FirebaseAuth.getInstance()) {
            if (newPassword.length() < 6)
                return Tasks.forException(new FirebaseAuthException(FirebaseAuth.WEAK_PASSWORD));
            password = newPassword;
            return Tasks.forResult(null);
        }
    }
}
