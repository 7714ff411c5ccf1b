/*
 * Shows the measurement preferences layout under a toolbar whose up button carries a done icon.
 */
package com.ixbebex.cardiojournal.ui.diary.list

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.ixbebex.cardiojournal.R

import base.BaseActivity
import ui.ViewIds

class MeasurementPreferencesActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_measurement_preferences)
		setupToolbar()
	}

	private fun setupToolbar() {
		val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
		setSupportActionBar(toolbar)
		supportActionBar?.let {
			it.setDisplayHomeAsUpEnabled(true)
			it.setHomeAsUpIndicator(R.drawable.ic_done_black)
		}
	}

	override fun onSupportNavigateUp(): Boolean {
		// The done icon closes this screen directly instead of navigating to a parent activity.
		finish()
		return false
	}
}
