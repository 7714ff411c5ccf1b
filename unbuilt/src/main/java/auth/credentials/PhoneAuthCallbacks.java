package auth.credentials;

import androidx.annotation.RecentlyNonNull;

/**
 * Callbacks for the states of a phone number verification.
 */
public abstract class PhoneAuthCallbacks {
    /**
     * Subclasses must implement only completion and failure; the other two callbacks have
     * defaults. The logger is static and shared by every instance.
     */
    private static final b2.TagLogger LOGGER = new b2.TagLogger("PhoneAuthProvider");

    /**
     * Called when the phone number has been verified.
     */
    public abstract void onVerificationCompleted(
            @RecentlyNonNull PhoneAuthCredential phoneAuthCredential);

    /**
     * Called when the phone number cannot be verified.
     */
    public abstract void onVerificationFailed(
            @RecentlyNonNull r3.AppException exception);

    /**
     * Called after the code has been sent; does nothing by default.
     */
    public void onCodeSent(
            @RecentlyNonNull String verificationId,
            @RecentlyNonNull VoidResult result) {
    }

    /**
     * Called when SMS auto retrieval times out; logs it by default.
     */
    public void onCodeAutoRetrievalTimeOut(@RecentlyNonNull String verificationId) {
        // The verificationId is not included in the message.
        LOGGER.log("Sms auto retrieval timed-out.");
    }
}
