// Stand-in for Firebase Authentication's user (not served): uid, e-mail and linking an e-mail credential.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import auth.credentials.AuthCredential;
import auth.credentials.EmailAuthCredential;

/**
 * Keeps the password in memory for this stub's sign-in check.
 */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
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

    public boolean isAnonymous() {
        return email == null;
    }

    /** Links an e-mail and password to this user, who keeps the same uid. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        // Non-e-mail credentials throw ClassCastException here, whereas Firebase accepts other
        // providers.
        EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
        if (!isAnonymous())
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
        Exception error = auth.checkNew(emailCredential.getEmail(), emailCredential.getPassword());
        if (error != null) return Tasks.forException(error);
        email = emailCredential.getEmail();
        password = emailCredential.getPassword();
        auth.accounts.put(email, this);
        return auth.signedIn(this);
    }
}
