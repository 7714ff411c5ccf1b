/*
 * Maps a failed auth request's exception to one of seven error kinds, each tied to a string
 * resource for the message the user sees. fromException checks for IOException first, then reads a
 * FirebaseAuthException's error code. Any other exception, or any unlisted code, becomes
 * ERROR_UNKNOWN.
 */
package com.ixbebex.cardiojournal.core.managers

import com.google.firebase.auth.FirebaseAuthException
import com.ixbebex.cardiojournal.R
import java.io.IOException

/** Why an auth request failed, with the message shown for it. */
enum class ErrorCode(private val messageResId: Int) {
    ERROR_INVALID_EMAIL(R.string.error_invalid_email),
    ERROR_WRONG_PASSWORD(R.string.error_wrong_password),
    ERROR_WEAK_PASSWORD(R.string.error_weak_password),
    ERROR_USER_NOT_FOUND(R.string.error_user_not_found),
    ERROR_USER_COLLISION(R.string.error_user_collision),
    ERROR_NETWORK(R.string.error_network),
    ERROR_UNKNOWN(R.string.error_unknown);

    fun messageRes(): Int = messageResId

    companion object {
        fun fromException(exception: Exception): ErrorCode = when {
            // This check comes first, so any IOException counts as a network error.
            exception is IOException -> ERROR_NETWORK
            exception !is FirebaseAuthException -> ERROR_UNKNOWN
            else -> when (exception.errorCode) {
                "ERROR_INVALID_EMAIL" -> ERROR_INVALID_EMAIL
                "ERROR_WRONG_PASSWORD", "ERROR_INVALID_CREDENTIAL" -> ERROR_WRONG_PASSWORD
                "ERROR_WEAK_PASSWORD" -> ERROR_WEAK_PASSWORD
                "ERROR_USER_NOT_FOUND", "ERROR_USER_DISABLED" -> ERROR_USER_NOT_FOUND
                "ERROR_EMAIL_ALREADY_IN_USE", "ERROR_CREDENTIAL_ALREADY_IN_USE", "ERROR_PROVIDER_ALREADY_LINKED" -> ERROR_USER_COLLISION
                "ERROR_NETWORK_REQUEST_FAILED" -> ERROR_NETWORK
                else -> ERROR_UNKNOWN
            }
        }
    }
}
