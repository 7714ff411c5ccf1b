package com.ixbebex.cardiojournal.core.domain.entities

import com.google.firebase.database.Exclude
import java.util.Calendar

//entity for firebase
data class Measurement constructor(
    val systolic: Int = 0,
    val diastolic: Int = 0,
    val pulse: Int = 0,
    val measurement_time: Long = Calendar.getInstance().timeInMillis,
    val arrhythmia: Boolean = false,
    val comment: String = "",
    val health: Int = 2,
    val arm: Int = Arm.LEFT_ARM.ordinal,
    @get:Exclude
    var firebaseKey: String = ""
)
