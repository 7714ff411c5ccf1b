package app.main

import app.base.SubscribingFragment

abstract class MainFragmentBase : SubscribingFragment() {

    /**
     * Re-cast on every read; the host activity must implement MainController.
     */
    protected val mainController: MainController
        get() = activity as MainController
}
