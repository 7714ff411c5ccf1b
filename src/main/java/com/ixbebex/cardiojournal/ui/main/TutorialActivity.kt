package com.ixbebex.cardiojournal.ui.main

import android.os.Bundle
import app.analytics.AppPreferences
import com.heinrichreimersoftware.materialintro.app.IntroActivity
import com.ixbebex.cardiojournal.R
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide

class TutorialActivity : IntroActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullscreen(true)
        setButtonBackFunction(1)

        // Pages are added in description order, 1 to 5.
        addSlide(buildPage(R.string.tutorial_description_1))
        addSlide(buildPage(R.string.tutorial_description_2))
        addSlide(buildPage(R.string.tutorial_description_3))
        addSlide(buildPage(R.string.tutorial_description_4))
        addSlide(buildPage(R.string.tutorial_description_5))

        // Runs on every onCreate, including recreation, and before any page is viewed, so leaving
        // the tutorial early still marks it as shown.
        AppPreferences.TutorialFlag.setTutorialShown(this, true)
    }

    private fun buildPage(resId: Int): SimpleSlide {
        return SimpleSlide.Builder()
            .description(resId)
            .background(R.color.colorBackground)
            .backgroundDark(R.color.colorBackgroundDark)
            .scrollable(false)
            .build()
    }
}
