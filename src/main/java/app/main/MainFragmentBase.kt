package app.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.base.SubscribingFragment

abstract class MainFragmentBase : SubscribingFragment() {

    /**
     * Re-cast on every read; the host activity must implement MainController.
     */
    protected val mainController: MainController
        get() = activity as MainController

    /** Opens the link in whatever handles it; nothing happens where nothing does. */
    protected fun openLink(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
