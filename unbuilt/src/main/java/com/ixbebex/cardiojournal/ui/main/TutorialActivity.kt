package com.ixbebex.cardiojournal.ui.main

import android.os.Bundle
import app.analytics.AppPreferences
import c6.a_2
import com.ixbebex.cardiojournal.R
import d6.c_2

class TutorialActivity : a_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        H0(true)
        G0(1)

        // Pages are added in description order, 1 to 5.
        k0(buildPage(R.string.tutorial_description_1))
        k0(buildPage(R.string.tutorial_description_2))
        k0(buildPage(R.string.tutorial_description_3))
        k0(buildPage(R.string.tutorial_description_4))
        k0(buildPage(R.string.tutorial_description_5))

        // Runs on every onCreate, including recreation, and before any page is viewed, so leaving
        // the tutorial early still marks it as shown.
        AppPreferences.TutorialFlag.setTutorialShown(this, true)
    }

    private fun buildPage(resId: Int): c_2 {
        return c_2.b_2()
            .t(resId)
            .q(R.color.colorBackground)
            .r(R.color.colorBackgroundDark)
            .u(false)
            .s()
    }
}
