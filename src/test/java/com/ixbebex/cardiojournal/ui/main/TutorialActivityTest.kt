/*
 * Checks that the tutorial marks itself shown as soon as it is set up, then shows the five
 * description texts in order as nextSlide is called, and finishes after the last one.
 */
package com.ixbebex.cardiojournal.ui.main

import android.widget.TextView
import app.analytics.AppPreferences
import com.ixbebex.cardiojournal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TutorialActivityTest {
    @Test
    fun pagesThroughFiveSlidesAndMarksTheTutorialShown() {
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        assertTrue(AppPreferences.TutorialFlag.wasTutorialShown(tutorial))
        // Each round reads the visible text before advancing, so the list holds slides one to
        // five, and it is the fifth nextSlide call that must finish the activity.
        val texts = (1..5).map {
            val shown = (tutorial.window.decorView.rootView as android.view.ViewGroup).let { root -> findText(root) }
            tutorial.nextSlide()
            shown
        }
        assertEquals(listOf(R.string.tutorial_description_1, R.string.tutorial_description_2, R.string.tutorial_description_3,
            R.string.tutorial_description_4, R.string.tutorial_description_5).map(tutorial::getString), texts)
        assertTrue(tutorial.isFinishing)
    }

    /**
     * Buttons come first because Button extends TextView, and a button label would otherwise be
     * read as the slide text; the first non-empty TextView in depth-first order wins.
     */
    private fun findText(view: android.view.View): String? = when (view) {
        is android.widget.Button -> null
        is TextView -> view.text.toString().takeIf { it.isNotEmpty() }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it)) }
        else -> null
    }
}
