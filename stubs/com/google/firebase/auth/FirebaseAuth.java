// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuth: an account service
// in memory and process-wide, accounts by e-mail with 28-character uids. Failures carry the
// messages of the real service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {

    static final String BAD_EMAIL = "The email address is badly formatted.";
    static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";
    static final String EMAIL_IN_USE = "The email address is already in use by another account.";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    /**
     * Needs no FirebaseApp, unlike Firebase, whose getInstance throws IllegalStateException when
     * the default app is not initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Messages are in English whatever the device language. */
    public void useAppLanguage() {
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // An empty address fails the task with BAD_EMAIL here, whereas Firebase throws
        // IllegalArgumentException at once for an empty or null email or password.
        if (!EMAIL.matcher(email).matches()) return failure(BAD_EMAIL);
        if (password.length() < 6) return failure(WEAK_PASSWORD);
        String key = email.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) return failure(EMAIL_IN_USE);
        StringBuilder uid = new StringBuilder();
        while (uid.length() < 28) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        currentUser = new FirebaseUser(uid.toString(), key, password);
        accounts.put(key, currentUser);
        return Tasks.forResult(new AuthResult() { });
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!EMAIL.matcher(email).matches()) return failure(BAD_EMAIL);
        FirebaseUser user = accounts.get(email.toLowerCase(Locale.ROOT));
        if (user == null) return failure(NO_USER);
        if (!user.password.equals(password)) return failure(WRONG_PASSWORD);
        currentUser = user;
        return Tasks.forResult(new AuthResult() { });
    }

    /** No mail leaves this machine: the address is checked as the real service checks it. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!EMAIL.matcher(email).matches()) return failure(BAD_EMAIL);
        if (!accounts.containsKey(email.toLowerCase(Locale.ROOT))) return failure(NO_USER);
        return Tasks.forResult(null);
    }

    /**
     * Every failure is a plain FirebaseAuthException that carries only a message, unlike Firebase,
     * which raises subclasses such as FirebaseAuthInvalidUserException with an error code.
     */
    private static <T> Task<T> failure(String message) {
        return Tasks.forException(new FirebaseAuthException(message));
    }
}
