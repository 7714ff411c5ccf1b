package base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/** The app's activities: subscriptions added to disposables() end with the activity. */
open class BaseActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()

    fun disposables(): CompositeDisposable = disposables

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
