/*
 * Creates the app-wide AppContainer when the application starts; other code can read it but cannot
 * replace it.
 */
package com.ixbebex.cardiojournal

import android.app.Application
import di.AppContainer

class CardioJournalApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
