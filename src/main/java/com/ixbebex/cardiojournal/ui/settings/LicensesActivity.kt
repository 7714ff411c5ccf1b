/*
 * Shows the bundled licenses page in a web view under a toolbar whose up arrow closes the screen.
 */
package com.ixbebex.cardiojournal.ui.settings

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.ixbebex.cardiojournal.R
import base.BaseActivity
import ui.ViewIds

class LicensesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_licenses)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The page comes from the app's packaged assets, so it loads without network access.
        findViewById<WebView>(ViewIds.webView).loadUrl("file:///android_asset/licenses.html")

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item finishes the activity; every item still reaches the superclass
        // handler.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }



}
