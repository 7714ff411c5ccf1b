package common

import android.view.View

/** Shrinks the view away over duration ms, then makes it invisible. */
fun View.hide(duration: Int) {
    animate().scaleX(0f).scaleY(0f).setDuration(duration.toLong()).withEndAction { visibility = View.INVISIBLE }.start()
}

/** Makes the view visible and grows it back to full size over duration ms. */
fun View.show(duration: Int) {
    visibility = View.VISIBLE
    animate().scaleX(1f).scaleY(1f).setDuration(duration.toLong()).withEndAction(null).start()
}
