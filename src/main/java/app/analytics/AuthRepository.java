/*
 * Wraps Firebase Authentication for email and password accounts, turning its asynchronous Task
 * results into Kotlin callback calls. When a call that changes the signed-in user succeeds, the
 * caller's onSuccess runs first, then notifyAuthChanged runs every registered listener and tags
 * Crashlytics reports with the user id. Failures are mapped to an ErrorCode and passed to onError.
 * Account state is read from FirebaseAuth on each call rather than cached here, so getCurrentUser,
 * isSignedIn and isEmailMissing reflect the session as it is at call time.
 */
package app.analytics;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixbebex.cardiojournal.core.domain.entities.User;
import com.ixbebex.cardiojournal.core.managers.ErrorCode;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import auth.credentials.AuthCredential;
import auth.credentials.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;

public final class AuthRepository {
    public static final AuthRepository INSTANCE = new AuthRepository();

    private static final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Static and shared by all callers; listeners run in the order they were added on each auth
     * change.
     */
    private static final List<Function0<Unit>> authListeners = new ArrayList<>();

    private AuthRepository() {}

    /**
     * The listener runs once right away, so a new subscriber sees the current state without
     * waiting for the next change.
     */
    public final void addAuthListener(Function0<Unit> listener) {
        authListeners.add(listener);
        listener.invoke();
    }

    /**
     * Listeners run before the Crashlytics id is set, and the id is only set while someone is
     * signed in.
     */
    private void notifyAuthChanged() {
        Iterator<Function0<Unit>> iterator = authListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().invoke();
        }
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            FirebaseCrashlytics.getInstance().setUserId(currentUser.getUid());
        }
    }

    public final User getCurrentUser() {
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser == null) {
            return null;
        }
        // Copies only uid and email into the app's User; email may be null, which isEmailMissing
        // checks for.
        return new User(firebaseUser.getUid(), firebaseUser.getEmail());
    }

    public final boolean isSignedIn() {
        return getCurrentUser() != null;
    }

    /**
     * @param email non-null email
     * @param password non-null string
     * @param onError callback
     */
    public final void createAccount(String email, String password, Function0<Unit> onSuccess,
            Function1<? super ErrorCode, Unit> onError) {
        auth.createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener(result -> {
                    onSuccess.invoke();
                    notifyAuthChanged();
                })
                .addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    onError.invoke(ErrorCode.Companion.fromException(exception));
                });
    }

    public final void checkEmailRegistered(String email, Function1<? super Boolean, Unit> onSuccess,
            Function1<? super ErrorCode, Unit> onError) {
        auth.fetchSignInMethodsForEmail(email)
                .addOnSuccessListener((SignInMethodQueryResult result) -> {
                    List<String> list = result.getSignInMethods();
                    // True only when the first returned sign-in method equals "password", ignoring
                    // case; a null or empty list gives false. For ["google.com", "password"] the
                    // result is false, because only index 0 is compared.
                    onSuccess.invoke(list != null && list.size() != 0
                            ? Boolean.valueOf(kotlin.text.StringsKt.equals(list.get(0), PROVIDER_EMAIL, true))
                            : Boolean.FALSE);
                })
                .addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    onError.invoke(ErrorCode.Companion.fromException(exception));
                });
    }

    public final void signIn(String email, String password, Function0<Unit> onSuccess,
            Function1<? super ErrorCode, Unit> onError) {
        auth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(result -> {
                    onSuccess.invoke();
                    notifyAuthChanged();
                })
                .addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    onError.invoke(ErrorCode.Companion.fromException(exception));
                });
    }

    public final void signOut() {
        FirebaseAuth.getInstance().signOut();
        notifyAuthChanged();
    }

    /**
     * True when nobody is signed in, or when the user's email is null or empty.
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

    public final void linkEmailCredential(String email, String password, Function0<Unit> onSuccess,
            Function1<? super ErrorCode, Unit> onError) {
        // Expects a signed-in user, because auth.getCurrentUser() is dereferenced without a null check.
        AuthCredential credential = EmailAuthProvider.createCredential(email, password);
        FirebaseUser firebaseUser = auth.getCurrentUser();
        firebaseUser.linkWithCredential(credential)
                .addOnSuccessListener(result -> {
                    onSuccess.invoke();
                    notifyAuthChanged();
                })
                .addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    ErrorCode errorCode = ErrorCode.Companion.fromException(exception);
                    // No matching user yet: create the account instead
                    if (errorCode == ErrorCode.ERROR_USER_NOT_FOUND) {
                        // The same callbacks are passed on, so the caller hears back once, from
                        // the outcome of createAccount.
                        createAccount(email, password, onSuccess, onError);
                    } else {
                        onError.invoke(errorCode);
                    }
                });
    }

    public final void sendPasswordReset(String email, Function0<Unit> onSuccess,
            Function1<? super ErrorCode, Unit> onError) {
        auth.sendPasswordResetEmail(email)
                .addOnSuccessListener(result -> onSuccess.invoke())
                .addOnFailureListener(exception -> {
                    exception.printStackTrace();
                    onError.invoke(ErrorCode.Companion.fromException(exception));
                });
    }

    public final boolean isValidEmail(CharSequence target) {
        // Null and "" give false without touching the pattern; otherwise the whole text must match
        // Android's EMAIL_ADDRESS pattern.
        return TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public final boolean isPasswordTooShort(String password) {
        // Expects a non-null password; fewer than six characters counts as too short, e.g. "abc12"
        // (5) gives true and "abc123" gives false.
        return password.length() < 6;
    }

    /**
     * Firebase's provider id for email and password sign-in, compared with the first sign-in
     * method in checkEmailRegistered.
     */
    private static final String PROVIDER_EMAIL = "password";

    public final void deleteAccount(Function0<Unit> onSuccess, Function1<? super ErrorCode, Unit> onError) {
        // Starts an anonymous session; on success onSuccess runs and then listeners are notified.
        // Unlike the other failure handlers, this one does not print the stack trace.
        auth.signInAnonymously()
                .addOnSuccessListener(result -> {
                    onSuccess.invoke();
                    notifyAuthChanged();
                })
                .addOnFailureListener(exception -> onError.invoke(ErrorCode.Companion.fromException(exception)));
    }
}
