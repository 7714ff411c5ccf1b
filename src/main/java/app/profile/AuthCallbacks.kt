package app.profile

/** What the e-mail sign-in steps tell the screen that hosts them. */
interface AuthCallbacks {
    fun onAuthSucceeded()

    fun onEmailChecked(email: String, hasPassword: Boolean)

    fun onForgotPassword(email: String)

    /** The reset mail went out: back to the existing-password step. */
    fun onUseOldPassword()
}
