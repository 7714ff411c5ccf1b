// Stand-in for Firebase Authentication (not served): accounts with passwords, anonymous users, sign-in,
// sign-out, sign-in methods, password reset and linking, all kept in memory for this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts and the signed-in user live only in this process's memory, and each task returned here
 * is already complete; Firebase Authentication keeps them on its server and completes tasks
 * asynchronously.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Accounts with an e-mail, by e-mail; anonymous users live only as the current user. */
    final Map<String, FirebaseUser> accounts = new LinkedHashMap<>();
    final ArrayList<String> sentPasswordResets = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception error = checkNew(email, password);
        if (error != null) return Tasks.forException(error);
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.put(email, user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null)
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        if (!user.password.equals(password))
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        return signedIn(user);
    }

    public Task<AuthResult> signInAnonymously() {
        return signedIn(new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), null, null));
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!validEmail(email))
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        return Tasks.forResult(new SignInMethodQueryResult(accounts.containsKey(email)
                ? Collections.singletonList("password") : Collections.<String>emptyList()));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email))
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        // This only records the address, where Firebase would e-mail a reset link.
        sentPasswordResets.add(email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    Exception checkNew(String email, String password) {
        if (!validEmail(email))
            return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (accounts.containsKey(email))
            return new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        if (password == null || password.length() < 6)
            return new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid.");
        return null;
    }

    Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
