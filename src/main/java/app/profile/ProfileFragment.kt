/*
 * Shows the signed-in user's profile and wires its buttons. When the view is created it records a
 * screen view and refreshes the main controller. It then runs setupButtons, which fills the
 * profile and binds the export and form buttons. loadProfile reads the repository's current user
 * and picks the anonymous or the email layout from isEmailMissing; it runs again on every resume
 * and after a successful sign-in result. Both sign-out routes end in signOut, but anonymous users
 * must first confirm in a warning dialog.
 */
package app.profile

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import app.analytics.AppPreferences
import app.analytics.AuthRepository.INSTANCE as AuthRepository
import app.analytics.ReportExporter
import di.AppContainer
import app.main.MainFragmentBase
import ui.ViewIds
import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.User
import com.afollestad.materialdialogs.DialogAction as DialogButton
import com.afollestad.materialdialogs.MaterialDialog as MessageDialog
import navigation.Navigator.INSTANCE as Navigator

class ProfileFragment : MainFragmentBase() {

  /**
   * Opens the email login screen for a result; a RESULT_OK answer rebuilds the profile through
   * setupButtons.
   */
  private fun launchSignInForResult(v: View) {
    run {
      // 42 is checked again in onActivityResult
      Navigator.openEmailLoginScreen(requireActivity(), 42)
    }
  }

  /**
   * Only the positive button has a handler, so cancelling leaves the user signed in.
   */
  private fun showSignOutWarning(v: View) {
    MessageDialog.Builder(requireActivity())
      .title(R.string.warning_title)
      .content(R.string.warning_sign_out_anon)
      .positiveText(R.string.i_am_sure_button)
      .negativeText(R.string.cancel_button)
      .onPositive { d, which -> confirmSignOut(d, which) }
      .show()
  }

  /**
   * Matches the onPositive callback shape and forwards straight to signOut.
   */
  @Suppress("UNUSED_PARAMETER")
  private fun confirmSignOut(d: MessageDialog, which: DialogButton) {
    signOut()
  }

  /**
   * Anonymous layout: the title and description come from string resources, and the info block and
   * sign-in button are made visible.
   */
  private fun showAnonymousProfile(user: User) {
    requireView().findViewById<TextView>(ViewIds.profileTitle).setText(R.string.auth_anon_title)
    requireView().findViewById<TextView>(ViewIds.uidText).text = user.uid
    requireView().findViewById<TextView>(ViewIds.profileDescription).setText(R.string.auth_anon_description)
    requireView().findViewById<LinearLayout>(ViewIds.anonymousInfo).visibility = View.VISIBLE
    requireView()
      .findViewById<AppCompatButton>(ViewIds.signInButton)
      .visibility = View.VISIBLE
    requireView()
      .findViewById<AppCompatButton>(ViewIds.signInButton)
      .setOnClickListener { launchSignInForResult(it) }
    // For anonymous users, sign-out goes through the warning dialog rather than directly to
    // signOut.
    requireView()
      .findViewById<AppCompatButton>(ViewIds.signOutButton)
      .setOnClickListener { showSignOutWarning(it) }
  }

  /**
   * Because loadProfile can switch a user between layouts on resume, this undoes the anonymous
   * layout by hiding the info block and the sign-in button. It also rebinds sign-out to skip the
   * warning.
   */
  private fun showSignedInProfile(user: User) {
    requireView().findViewById<TextView>(ViewIds.profileTitle).text = user.email
    requireView().findViewById<TextView>(ViewIds.uidText).text = user.uid
    requireView().findViewById<LinearLayout>(ViewIds.anonymousInfo).visibility = View.GONE
    requireView()
      .findViewById<AppCompatButton>(ViewIds.signInButton)
      .visibility = View.GONE
    requireView()
      .findViewById<AppCompatButton>(ViewIds.signOutButton)
      .setOnClickListener { onSignOutClick(it) }
  }

  /**
   * Signs out in the repository first, then clears the stored preferences, then finishes the host
   * activity rather than just this fragment.
   */
  private fun signOut() {
    run {
      AuthRepository.signOut()
      AppPreferences.clearAll(requireActivity())
      activity?.finish()
    }
  }

  /**
   * The clip is labelled with the app name; if no clipboard service is returned, nothing is
   * copied, but the toast still shows.
   */
  private fun copyUidToClipboard(user: User, v: View) {
    val cm = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
    val clip = ClipData.newPlainText(getString(R.string.app_name), user.uid)
    cm?.setPrimaryClip(clip)
    Toast.makeText(requireContext(), R.string.uid_was_copied, Toast.LENGTH_SHORT)
      .show()
  }

  private fun onSignOutClick(v: View) {
    signOut()
  }

  /**
   * Requires a signed-in user: the !! throws if currentUser is null.
   */
  private fun loadProfile() {
    val user = AuthRepository.currentUser!!

    // The listener captures the user read on this call, so each reload binds the current uid.
    requireView().findViewById<TextView>(ViewIds.uidText).setOnClickListener { v ->
      copyUidToClipboard(user, v)
    }

    if (AuthRepository.isEmailMissing()) {
      showAnonymousProfile(user)
    } else {
      showSignedInProfile(user)
    }
  }

  /**
   * Called from onViewCreated and again after a successful sign-in, so listeners are set again
   * rather than added.
   */
  private fun setupButtons() {
    loadProfile()

    requireView()
      .findViewById<AppCompatButton>(ViewIds.exportButton)
      .setOnClickListener { showEditDialog(it) }

    requireView()
      .findViewById<AppCompatButton>(ViewIds.formButton)
      .setOnClickListener { openSettings(v = it) }
  }

  /**
   * Hands the host activity to a new ReportExporter; nothing happens when the fragment is
   * detached.
   */
  private fun showEditDialog(v: View) {
    activity?.let { act ->
      ReportExporter().exportReport(act)
    }
  }

  private fun openSettings(v: View) {
    Navigator.openFormScreen(activity)
  }

  override fun onResume() {
    super.onResume()
    // Reloading here lets a change in sign-in state show whenever the screen returns.
    loadProfile()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    AppContainer.from(this).analytics.trackScreen(requireActivity(), "ProfileFragment")
    mainController.refresh()
    setupButtons()
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a successful result for request 42 rebuilds the screen; every result is still passed to
    // super.
    if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
      setupButtons()
    }

    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_profile, container, false)
}
