/*
 * Lets the user enter systolic, diastolic and pulse values on an on-screen keypad or by speech,
 * and saves them as a Measurement. Key presses go through pushDigit into a stack of up to nine
 * characters, three per value in that order, where '•' stands for an absent hundreds digit.
 * refreshUi then redraws the nine digit views, enables only keys that keep diastolic below
 * systolic, and copies the decoded values into measurement. Speech results and a measurement
 * passed in the intent are replayed as key presses through setPressureValues, so they obey the
 * same rules. The preferences screen returns a replacement measurement, and saving requires all
 * nine slots.
 */
package com.ixbebex.cardiojournal.ui.diary.list

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog

import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Measurement

import base.BaseActivity
import di.AppContainer
import ui.ViewIds
import json.JsonMapper
import navigation.Navigator.INSTANCE as Navigator
import app.analytics.AppPreferences.LastMeasurementStore
import text.TextChangeWatcher
import validation.PressureValidator

import java.util.EmptyStackException
import java.util.Stack
import java.util.regex.Pattern

/**
 * Request codes that onActivityResult uses to tell the preferences result apart from the speech
 * result.
 */
private const val REQUEST_CODE_MEASUREMENT_PREFERENCES = 1
private const val REQUEST_CODE_SPEECH_TO_TEXT = 2

class AddMeasurementActivity : BaseActivity() {

	/**
	 * Keypad
	 */
	private val digitsStack = Stack<Char>()

	/**
	 * Assigned in onCreate before the first refreshUi, which copies keypad values into it. Every
	 * change replaces it with a copy.
	 */
	private lateinit var measurement: Measurement

	private val digitButtons = ArrayList<TextView>()
	private val displayViews = ArrayList<TextView>()


	/*
	 * Activity LifeCycle
	 */

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_add_measurement)
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		setupToolbar()
		// The button and display lists must be filled before setPressureValues or refreshUi index
		// into them.
		initDigitButtons()
		initDisplayViews()
		setupListeners()

		// An extra means an existing measurement is being edited, so it is parsed from JSON and
		// its values are replayed on the keypad. A blank extra falls to the new-measurement
		// branch, yet hasMeasurementExtra still reports true when saving.
		val measurementJson = intent.getStringExtra("measurement_extra_key")
		if (hasMeasurementExtra() && measurementJson?.isNotBlank() == true) {
			measurement = JsonMapper.mapper.fromJson(measurementJson, Measurement::class.java)
			val systolic = measurement.systolic
			val diastolic = measurement.diastolic
			val pulse = measurement.pulse
			setPressureValues(systolic, diastolic, pulse)
		} else {
			measurement = Measurement()

			// A new measurement takes the arm of the last saved one, if there is one.
			val lastMeasurement = LastMeasurementStore.getLastMeasurement(this)
			if (lastMeasurement != null)
				measurement = measurement.copy(arm = lastMeasurement.arm)
		}

		supportActionBar?.let { it.title = "" }
		// The comment watcher is already attached, so setting the text also writes it back into
		// measurement.
		val commentEditText = findViewById<EditText>(ViewIds.commentEditText)
		commentEditText.setText(measurement.comment)
		refreshUi()
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)

		// This runs after onCreate, so the saved stack replaces whatever onCreate replayed, and
		// refreshUi then recomputes the keys and the measurement values.
		val chars = savedInstanceState.getCharArray("digits_stack")
		if (chars != null) {
			digitsStack.clear()
			for (char1 in chars)
				digitsStack.push(char1)
			refreshUi()
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Of this activity's own fields, only the keypad stack goes into the bundle; measurement
		// is rebuilt by onCreate.
		outState.putCharArray("digits_stack", digitsStack.toCharArray())
	}

	override fun onBackPressed() {
		// Back asks for confirmation. Confirming exits without saving and slides the screen down.
		MaterialDialog.Builder(this)
				.positiveText(R.string.exit_button)
				.negativeText(R.string.cancel_button)
				.onPositive { dialog, _ ->
					dialog.dismiss()
					finish()
					overridePendingTransition(R.anim.stay, R.anim.to_bottom)
				}
				.onNegative { dialog, _ ->
					dialog.dismiss()
				}
				.title(R.string.warning_title)
				.content(R.string.lose_new_data_message)
				.show()
	}


	/*
	 * Toolbar
	 */

	private fun setupToolbar() {
		val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
		setSupportActionBar(toolbar)

		supportActionBar?.let {
			it.setDisplayHomeAsUpEnabled(true)
			it.setHomeAsUpIndicator(R.drawable.ic_close_black)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_add_measurement, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.action_mic -> {
				AppContainer.get(this).analytics.logVoiceInputStarted()
				startSpeechInput()
			}

			// The current measurement is handed to the preferences screen, and the result replaces
			// it in onActivityResult.
			R.id.action_additional -> Navigator.openMeasurementPreferencesScreen(this, REQUEST_CODE_MEASUREMENT_PREFERENCES, measurement)

		}

		return super.onOptionsItemSelected(item)
	}

	override fun onSupportNavigateUp(): Boolean {
		// The close icon in the toolbar goes through the same exit confirmation as the back key.
		onBackPressed()
		return false
	}


	/*
	 * Keypad
	 */

	private fun initDigitButtons() {
		digitButtons.add(findViewById(ViewIds.digitButton0))
		digitButtons.add(findViewById(ViewIds.digitButton1))
		digitButtons.add(findViewById(ViewIds.digitButton2))
		digitButtons.add(findViewById(ViewIds.digitButton3))
		digitButtons.add(findViewById(ViewIds.digitButton4))
		digitButtons.add(findViewById(ViewIds.digitButton5))
		digitButtons.add(findViewById(ViewIds.digitButton6))
		digitButtons.add(findViewById(ViewIds.digitButton7))
		digitButtons.add(findViewById(ViewIds.digitButton8))
		digitButtons.add(findViewById(ViewIds.digitButton9))

		for ((i, button) in digitButtons.withIndex())
			// Each button's index in digitButtons is the digit it enters, so the list order 0 to 9
			// must match the ids above.
			button.setOnClickListener { onDigitEntered(i) }
		val backspace = findViewById<ImageView>(ViewIds.backspaceButton)
		backspace.setOnClickListener { deleteLastDigit() }
	}

	private fun initDisplayViews() {
		// Slots 0 to 2 show systolic, 3 to 5 diastolic and 6 to 8 pulse, matching the stack
		// positions that updateDisplay walks.
		displayViews.add(findViewById(ViewIds.systolicDigit1))
		displayViews.add(findViewById(ViewIds.systolicDigit2))
		displayViews.add(findViewById(ViewIds.systolicDigit3))

		displayViews.add(findViewById(ViewIds.diastolicDigit1))
		displayViews.add(findViewById(ViewIds.diastolicDigit2))
		displayViews.add(findViewById(ViewIds.diastolicDigit3))

		displayViews.add(findViewById(ViewIds.pulseDigit1))
		displayViews.add(findViewById(ViewIds.pulseDigit2))
		displayViews.add(findViewById(ViewIds.pulseDigit3))
	}

	private fun setupListeners() {
		val saveButton = findViewById<FrameLayout>(ViewIds.saveButton)
		saveButton.setOnClickListener {
			// Nothing is saved until all nine slots are filled. The save is logged as an update
			// when the screen was opened with a measurement extra.
			if (validateInput()) {
				if (hasMeasurementExtra()) {
					AppContainer.get(this).analytics.logMeasurementUpdated()
				} else {
					AppContainer.get(this).analytics.logMeasurementAdded()
				}
				AppContainer.get(this).measurementRepository.saveMeasurement(measurement)
				// Stored so that the next new measurement can take its arm.
				LastMeasurementStore.setLastMeasurement(this, measurement)
				finish()
			}
		}

		val commentEditText = findViewById<EditText>(ViewIds.commentEditText)
		commentEditText.addTextChangedListener(object : TextChangeWatcher() {
			override fun afterTextChanged(editable: Editable?) {
				super.afterTextChanged(editable)
				// Keeps the comment in measurement in step with every edit of the text.
				measurement = measurement.copy(comment = editable.toString())
			}
		})
	}

	private fun onDigitEntered(digit: Int) {
		pushDigit(digit)
		refreshUi()
	}

	private fun deleteLastDigit() {
		try {
			// If the pop leaves a '•' on top, that placeholder goes too, so ['•','9'] becomes
			// empty after deleting the 9. Popping or peeking an empty stack throws
			// EmptyStackException, which simply ends the deletion.
			digitsStack.pop()
			if (digitsStack.peek() == '•')
				digitsStack.pop()
		} catch (ignored: EmptyStackException) {
		}

		refreshUi()
	}

	private fun validateInput(): Boolean {
		// Nine entries means every value has its three slots, placeholders included.
		if (digitsStack.size != 9) {
			Toast.makeText(this, R.string.toast_not_enough_data, Toast.LENGTH_SHORT).show()
			return false
		}
		return true
	}

	private fun pushDigit(digit: Int) {
		// At the start of each value (size 0, 3 or 6), a first digit other than 1 or 2 means a
		// two-digit value, so '•' fills the hundreds slot. Entering 9 then 5 gives ['•','9','5']
		// for 95, while 1, 2, 0 gives ['1','2','0']. A 0 there leaves only the placeholder, and
		// input beyond nine slots is ignored.
		if (digitsStack.size < 9) {
			if (digitsStack.size % 3 == 0) {
				if (digit != 1 && digit != 2)
					digitsStack.push('•')
				if (digit == 0)
					return
			}
			digitsStack.push(Character.forDigit(digit, 10))
		}
	}

	private fun refreshUi() {
		// The display is updated first, then the buttons, whose update also copies the values into
		// measurement.
		updateDisplay()
		updateButtonStates()
	}

	private fun updateButtonStates() {
		for (i in 0..9)
			digitButtons[i].isEnabled = true

		val systolic = systolicValue
		val diastolic = diastolicValue

		// A value cannot start with 0.
		if (intArrayOf(0, 3, 6).contains(digitsStack.size))
			digitButtons[0].isEnabled = false

		val size = digitsStack.size
		// At the first diastolic digit, key i stays on only while i0 is below systolic. Keys 1 and
		// 2, as hundreds digits, need systolic above 100 or 200. With systolic 95, keys 3 to 9
		// stay on and keys 1 and 2 go off.
		if (size == 3) {
			for (i in 1..9) {
				digitButtons[i].isEnabled = i * 10 + diastolic < systolic
			}
			digitButtons[2].isEnabled = systolic > 200
			digitButtons[1].isEnabled = systolic > 100
		} else if (size == 4) {
			for (i in 1..9) {
				digitButtons[i].isEnabled = i * 10 + diastolic < systolic
			}
		} else if (size == 5) {
			// This is the diastolic unit digit: with systolic 120 and diastolic 80 so far, every
			// key stays on because 89 < 120. The pulse slots are limited only by the leading-zero
			// rule.
			for (i in 1..9) {
				digitButtons[i].isEnabled = i + diastolic < systolic
			}
		} else if (size == 9) {
			// A full stack accepts no more digits.
			for (i in 0..9) {
				digitButtons[i].isEnabled = false
			}
		}
		// Runs after every button update, so measurement then holds the values that the stack
		// decodes to.
		updateMeasurement()
	}

	private fun updateDisplay() {
		// Unfilled slots show '•', while a placeholder in the stack shows as blank, so 95 appears
		// as a blank followed by 9 and 5.
		for (displayValue in displayViews)
			displayValue.text = "•"

		var i = 0
		for (char1 in digitsStack) {
			displayViews[i++].text = if (char1 == '•') "" else char1.toString()
		}
	}

	private fun hasMeasurementExtra(): Boolean {
		return intent.hasExtra("measurement_extra_key")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			REQUEST_CODE_MEASUREMENT_PREFERENCES -> if (resultCode == Activity.RESULT_OK && data != null) {
				// The returned measurement replaces the current one as a whole. Its pressure
				// values stay until the next refreshUi copies the keypad values over them. A
				// missing or non-string extra leaves it unchanged.
				val measurementJson = data.extras?.get("measurement") as? String ?: return
				measurement = JsonMapper.mapper.fromJson(measurementJson, Measurement::class.java)

				val commentEditText = findViewById<EditText>(ViewIds.commentEditText)
				commentEditText.setText(measurement.comment)
			}

			REQUEST_CODE_SPEECH_TO_TEXT -> if (resultCode == Activity.RESULT_OK && null != data) {
				val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
				if (result != null) {
					// Only the recognizer's first result is used.
					val speechResult = result[0]
					if (speechResult != null)
						handleSpeechResult(speechResult)
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}

	private fun handleSpeechResult(speechResult: String) {
		try {
			// Words are ignored and exactly three numbers must be found: "120 over 80 pulse 70"
			// gives 120, 80 and 70. A number too large for Int makes parseInt throw, which ends in
			// the catch below.
			val pressureValues: ArrayList<Int> = extractNumbers(speechResult)
			if (pressureValues.size == 3) {
				val systolic = pressureValues[0]
				val diastolic = pressureValues[1]
				val pulse = pressureValues[2]
				// Values rejected by PressureValidator are shown back to the user instead of being
				// entered.
				if (PressureValidator.isValid(systolic, diastolic, pulse)) {
					AppContainer.get(this).analytics.logSpeechSuccess()
					setPressureValues(systolic, diastolic, pulse)
				} else {
					AppContainer.get(this).analytics.logSpeechError()
					val text = getString(R.string.error_speech_to_text_invalid_pressure, pressureValues[0], pressureValues[1], pressureValues[2])
					Toast.makeText(this, text, Toast.LENGTH_LONG).show()
				}
			} else {
				AppContainer.get(this).analytics.logSpeechError()
				Toast.makeText(this, R.string.error_speech_to_text_not_recognize, Toast.LENGTH_SHORT).show()
			}
			refreshUi()
		} catch (e: Exception) {
			AppContainer.get(this).analytics.logSpeechError()
			Toast.makeText(this, R.string.error_speech_to_text_not_recognize, Toast.LENGTH_SHORT).show()
			e.printStackTrace()
		}
	}

	private fun setPressureValues(systolic: Int, diastolic: Int, pulse: Int) {
		digitsStack.clear()
		// The buttons are enabled again for the empty stack, so a full or partial entry does not
		// drop the new digits.
		refreshUi()
		// Each decimal digit is pressed in turn, so the keypad rules decide what lands in the
		// stack, and digits whose key is disabled are skipped. For 95/60/72 the leading zeros are
		// skipped because key 0 is off at the start of each value, giving
		// ['•','9','5','•','6','0','•','7','2'].
		pressDigitIfEnabled(systolic / 100)
		pressDigitIfEnabled(systolic % 100 / 10)
		pressDigitIfEnabled(systolic % 10)
		pressDigitIfEnabled(diastolic / 100)
		pressDigitIfEnabled(diastolic % 100 / 10)
		pressDigitIfEnabled(diastolic % 10)
		pressDigitIfEnabled(pulse / 100)
		pressDigitIfEnabled(pulse % 100 / 10)
		pressDigitIfEnabled(pulse % 10)
	}

	private fun pressDigitIfEnabled(i: Int) {
		// Negative digits, which % yields for negative input, fail the range check and are
		// skipped.
		if (i in 0..10 && digitButtons[i].isEnabled)
			digitButtons[i].performClick()
	}

	private fun startSpeechInput() {
		try {
			// If the launch throws ActivityNotFoundException, the user gets a toast instead.
			Navigator.openVoiceInputScreen(this, REQUEST_CODE_SPEECH_TO_TEXT)
		} catch (ignored: ActivityNotFoundException) {
			Toast.makeText(this, R.string.error_speech_to_text_support, Toast.LENGTH_SHORT).show()
		}
	}

	private fun updateMeasurement() {
		measurement = measurement.copy(
			systolic = this.systolicValue,
			diastolic = this.diastolicValue,
			pulse = this.pulseValue
		)
	}

	private val diastolicValue: Int
		get() {
			// Uses the same decoding as systolicValue, over slots 3 to 5.
			var result = 0
			if (digitsStack.size > 5 && digitsStack[5] != '•') {
				result = Character.digit(digitsStack[5], 10)
			}

			if (digitsStack.size > 4 && digitsStack[4] != '•') {
				result += Character.digit(digitsStack[4], 10) * 10
			}
			if (digitsStack.size > 3 && digitsStack[3] != '•') {
				result += Character.digit(digitsStack[3], 10) * 100
			}
			return result
		}

	private val pulseValue: Int
		get() {
			// Uses the same decoding as systolicValue, over slots 6 to 8.
			var result = 0
			if (digitsStack.size > 8 && digitsStack[8] != '•') {
				result = Character.digit(digitsStack[8], 10)
			}

			if (digitsStack.size > 7 && digitsStack[7] != '•') {
				result += Character.digit(digitsStack[7], 10) * 10
			}
			if (digitsStack.size > 6 && digitsStack[6] != '•') {
				result += Character.digit(digitsStack[6], 10) * 100
			}
			return result
		}

	private val systolicValue: Int
		get() {
			// Slot 0 is the hundreds digit, slot 1 the tens and slot 2 the units. A placeholder or
			// an unfilled slot adds 0, so the partial entry ['1','2'] reads as 120 and
			// ['•','9','5'] reads as 95.
			var result = 0
			if (digitsStack.size > 2 && digitsStack[2] != '•') {
				result = Character.digit(digitsStack[2], 10)
			}

			if (digitsStack.size > 1 && digitsStack[1] != '•') {
				result += Character.digit(digitsStack[1], 10) * 10
			}
			if (digitsStack.size > 0 && digitsStack[0] != '•') {
				result += Character.digit(digitsStack[0], 10) * 100
			}
			return result
		}

	private fun extractNumbers(string: String): ArrayList<Int> {
		val buffer = StringBuffer(string)
		// Scans runs of digits from left to right, each search starting where the last match
		// ended, so "120/80, 65" yields [120, 80, 65].
		val patern = Pattern.compile("\\d+")
		val matcher = patern.matcher(buffer)
		var index = 0
		val result = ArrayList<Int>()
		while (matcher.find(index)) {
			val value = buffer.substring(matcher.start(), matcher.end())
			result.add(Integer.parseInt(value))
			index = matcher.end()
		}
		return result
	}

}
