/*
 * Mutable entity whose firebaseKey getter is excluded from Firebase mapping; time defaults to
 * creation time.
 */
package com.ixbebex.cardiojournal.core.domain.entities

import com.google.firebase.database.Exclude
import java.util.Calendar

class Medication {
    @get:Exclude
    var firebaseKey: String = ""
    var name: String = ""
    var time: Long = Calendar.getInstance().timeInMillis
    var comment: String? = null
}
