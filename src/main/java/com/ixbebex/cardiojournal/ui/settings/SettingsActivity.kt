/*
 * Hosts the settings layout under a toolbar with an up arrow. Leaving through the up arrow or the
 * back button plays the same stay and to_top transition.
 */
package com.ixbebex.cardiojournal.ui.settings

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.ixbebex.cardiojournal.R
import base.BaseActivity
import ui.ViewIds

class SettingsActivity : BaseActivity() {

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        // This is set right after finish so it replaces the default closing animation.
        overridePendingTransition(R.anim.stay, R.anim.to_top)
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // It runs after super, which closes the activity, so this transition takes effect.
        overridePendingTransition(R.anim.stay, R.anim.to_top)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar()
    }

}
