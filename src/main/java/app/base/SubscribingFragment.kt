/*
 * Gives subclasses an RxJava CompositeDisposable that lives with the fragment's view. A new one is
 * made in onViewCreated, and onDestroyView clears it, disposing every subscription added for that
 * view.
 */
package app.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class SubscribingFragment : Fragment() {

    protected lateinit var compositeSubscription: io.reactivex.disposables.CompositeDisposable
        private set

    // The context is always the hosting activity
    override fun getContext(): FragmentActivity {
        return activity!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compositeSubscription = io.reactivex.disposables.CompositeDisposable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but leaves the container usable, unlike
        // dispose().
        compositeSubscription.clear()
    }
}
