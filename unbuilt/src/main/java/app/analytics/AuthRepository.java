package app.analytics;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.c_2;
import com.ixbebex.cardiojournal.core.domain.entities.User;
import com.ixbebex.cardiojournal.core.managers.ErrorCode;

import g8.x_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import r8.a_2;
import r8.l_2;

import auth.credentials.g0_2;
import auth.credentials.s_2;

/**
 * Entry point for sign-in state. Every operation that changes the user notifies the registered
 * listeners afterwards.
 */
public final class AuthRepository {
    public static final AuthRepository INSTANCE = new AuthRepository();

    private static final FirebaseAuth auth = FirebaseAuth.getInstance();
    private static final List<a_2<x_2>> authListeners = new ArrayList<>();

    private AuthRepository() {}

    /**
     * The listener fires once right away so it can render the current state. Listeners are never
     * removed, and the list is not synchronized.
     */
    public final void addAuthListener(a_2<x_2> listener) {
        authListeners.add(listener);
        listener.c();
    }

    private void notifyAuthChanged() {
        Iterator<a_2<x_2>> iterator = authListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().c();
        }
        User currentUser = getCurrentUser();
        // The uid is forwarded only while someone is signed in, so after sign-out the last uid is
        // left as it was.
        if (currentUser != null) {
            c_2.a().e(currentUser.getUid());
        }
    }

    public final User getCurrentUser() {
        s_2 firebaseUser = auth.f();
        if (firebaseUser == null) {
            return null;
        }
        // A null firebaseUser maps to a null User, which is what isSignedIn tests.
        return new User(firebaseUser.d0(), firebaseUser.Z());
    }

    public final boolean isSignedIn() {
        return getCurrentUser() != null;
    }

    /**
     * @param email non-null email
     * @param password non-null string
     * @param onError callback
     */
    public final void createAccount(String email, String password, a_2<x_2> onSuccess,
            l_2<? super ErrorCode, x_2> onError) {
        // onSuccess runs before the listeners are notified, so listeners see state the success
        // callback may already have acted on.
        auth.m(email, password)
                .g(result -> {
                    onSuccess.c();
                    notifyAuthChanged();
                })
                .e(exception -> {
                    exception.printStackTrace();
                    onError.i(ErrorCode.Companion.fromException(exception));
                });
    }

    public final void checkEmailRegistered(String email, l_2<? super Boolean, x_2> onSuccess,
            l_2<? super ErrorCode, x_2> onError) {
        auth.d(email)
                .g((g0_2 result) -> {
                    List<String> list = result.a();
                    // Only the first provider is checked. An empty or null list means not
                    // registered, and so does an address whose first provider is not
                    // email/password.
                    onSuccess.i(list != null && list.size() != 0
                            ? Boolean.valueOf(jb.k_2.j(list.get(0), PROVIDER_EMAIL, true))
                            : Boolean.FALSE);
                })
                .e(exception -> {
                    exception.printStackTrace();
                    onError.i(ErrorCode.Companion.fromException(exception));
                });
    }

    public final void signIn(String email, String password, a_2<x_2> onSuccess,
            l_2<? super ErrorCode, x_2> onError) {
        auth.c(email, password)
                .g(result -> {
                    onSuccess.c();
                    notifyAuthChanged();
                })
                .e(exception -> {
                    exception.printStackTrace();
                    onError.i(ErrorCode.Companion.fromException(exception));
                });
    }

    public final void signOut() {
        FirebaseAuth.getInstance().n();
        notifyAuthChanged();
    }

    /**
     * Also true when nobody is signed in.
     */
    public final boolean isEmailMissing() {
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            CharSequence email = currentUser.getEmail();
            if (email != null && email.length() != 0) {
                return false;
            }
        }
        return true;
    }

    public final void linkEmailCredential(String email, String password, a_2<x_2> onSuccess,
            l_2<? super ErrorCode, x_2> onError) {
        // Expects a signed-in user, because auth.f() is dereferenced without a null check.
        v3.c_2 credential = v3.f_2.a(email, password);
        s_2 firebaseUser = auth.f();
        firebaseUser.f0(credential)
                .g(result -> onSuccess.c())
                .e(exception -> {
                    exception.printStackTrace();
                    ErrorCode errorCode = ErrorCode.Companion.fromException(exception);
                    // No matching user yet: create the account instead
                    if (errorCode == ErrorCode.ERROR_USER_NOT_FOUND) {
                        createAccount(email, password, onSuccess, onError);
                    } else {
                        onError.i(errorCode);
                    }
                });
    }

    public final void sendPasswordReset(String email, a_2<x_2> onSuccess,
            l_2<? super ErrorCode, x_2> onError) {
        auth.h(email)
                .g(result -> onSuccess.c())
                .e(exception -> {
                    exception.printStackTrace();
                    onError.i(ErrorCode.Companion.fromException(exception));
                });
    }

    public final boolean isValidEmail(CharSequence target) {
        return TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public final boolean isPasswordTooShort(String password) {
        // Minimum length is 6 characters. A null password throws.
        return password.length() < 6;
    }

    /**
     * Provider id used for accounts created with an email and password.
     */
    private static final String PROVIDER_EMAIL = "password";

    public final void deleteAccount(a_2<x_2> onSuccess, l_2<? super ErrorCode, x_2> onError) {
        auth.k()
                .g(result -> {
                    onSuccess.c();
                    notifyAuthChanged();
                })
                .e(exception -> onError.i(ErrorCode.Companion.fromException(exception)));
    }
}
