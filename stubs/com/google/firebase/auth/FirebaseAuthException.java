// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuthException: an
// account-service failure; callers compare its message.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
