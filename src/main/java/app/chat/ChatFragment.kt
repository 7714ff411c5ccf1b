/*
 * Sets up the chat screen: it logs the screen, notifies mainController, chooses which of two
 * consultation sections to show, and wires five buttons to BuduAction values. Every click goes
 * through handleBuduAction. That method opens the action's open() link when the action reports
 * itself installed, or its download() link when it can be downloaded. onResume relabels the Budu
 * button on each return to the foreground, so the label reflects the current install state.
 */
package app.chat

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixbebex.cardiojournal.R
import ui.ViewIds
import di.AppContainer
import config.RemoteFlags
import app.main.MainFragmentBase

class ChatFragment : MainFragmentBase() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppContainer.from(this).analytics.trackScreen(activity as Activity, "ChatFragment")
        mainController.onChatShown()
        setupViews()
    }

    private fun setupViews() {
        // The new consultations section shows when the remote flag is on or the is_ru_locale
        // resource is true. Otherwise the old section shows instead.
        val isBuduPageEnabled = try {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            RemoteFlags.get(firebaseRemoteConfig, "isBuduPageEnabled").isEnabled ||
                    resources.getBoolean(R.bool.is_ru_locale)
        } catch (_: Throwable) {
            resources.getBoolean(R.bool.is_ru_locale)
        }
        // The two sections are always set opposite to each other, so exactly one of them is
        // visible.
        requireView().findViewById<View>(ViewIds.consultations).visibility =
            if (isBuduPageEnabled) View.VISIBLE else View.GONE
        requireView().findViewById<View>(ViewIds.oldConsultations).visibility =
            if (isBuduPageEnabled) View.GONE else View.VISIBLE

        requireView().findViewById<AppCompatButton>(ViewIds.firstButton).setOnClickListener(::onFirstActionClick)
        requireView().findViewById<AppCompatButton>(ViewIds.secondButton).setOnClickListener(::onSecondActionClick)
        requireView().findViewById<AppCompatButton>(ViewIds.thirdButton).setOnClickListener(::onThirdActionClick)
        requireView().findViewById<AppCompatButton>(ViewIds.fourthButton).setOnClickListener(::onFourthActionClick)
        requireView().findViewById<AppCompatButton>(ViewIds.buduButton).setOnClickListener(::onBuduButtonClick)
    }

    private fun onFirstActionClick(view: View) {
        handleBuduAction(BuduAction.First)
    }

    private fun onSecondActionClick(view: View) {
        handleBuduAction(BuduAction.Second)
    }

    private fun onThirdActionClick(view: View) {
        handleBuduAction(BuduAction.Third)
    }

    private fun onFourthActionClick(view: View) {
        handleBuduAction(BuduAction.Fourth)
    }

    private fun onBuduButtonClick(view: View) {
        // The result is true only when the target was already installed, so analytics records the
        // install state, not whether a link was opened.
        val installed = handleBuduAction(BuduAction.Budu)
        AppContainer.from(this).analytics.trackBuduButton(installed)
    }

    /**
     * Returns true only on the installed path. When the action is neither installed nor
     * downloadable, nothing is opened and the result is false.
     */
    private fun handleBuduAction(action: BuduAction): Boolean {
        return if (action.isInstalled(requireContext())) {
            val openUrl = action.open()
            openLink(openUrl)
            true
        } else {
            if (action.canDownload(requireContext())) {
                val openUrl = action.download()
                openLink(openUrl)
            }
            false
        }
    }

    /**
     * The label is recomputed on every resume, since the install state may have changed while the
     * user was away, for example after following the download link.
     */
    override fun onResume() {
        super.onResume()
        val buduButton = requireView().findViewById<AppCompatButton>(ViewIds.buduButton)
        val buttonText = if (BuduAction.Budu.isInstalled(requireContext())) {
            R.string.budu_open_button
        } else {
            R.string.budu_download_button
        }
        buduButton.setText(buttonText)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_chat,
            container,
            false
        )
    }
}
