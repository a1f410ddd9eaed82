// Stand-in for the Firebase SDK interface com.google.firebase.auth.AuthResult: the result of a
// successful sign-in or account creation (the callers read nothing from it).
package com.google.firebase.auth;

public interface AuthResult {
}
