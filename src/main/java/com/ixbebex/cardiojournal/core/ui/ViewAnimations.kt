package com.ixbebex.cardiojournal.core.ui

import android.app.Activity
import android.view.View
import di.AppContainer

/** The app container of the activity's application. */
val Activity.app: AppContainer get() = AppContainer.get(this)

/**
 * The main screen's FAB animations, named for the state they start from: hide() grows the view out
 * of its hidden state to full size, show() shrinks a shown view away and then runs onEnd.
 */
object ViewAnimations {
    private const val DURATION = 200L

    fun hide(view: View) {
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(null).start()
    }

    fun show(view: View, onEnd: () -> Unit = {}) {
        view.animate().scaleX(0f).scaleY(0f).setDuration(DURATION).withEndAction { onEnd() }.start()
    }
}
