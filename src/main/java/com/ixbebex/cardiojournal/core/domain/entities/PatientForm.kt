/*
 * Open class whose fields are all nullable and start null, so unanswered values stay distinct from
 * zero or false.
 */
package com.ixbebex.cardiojournal.core.domain.entities

open class PatientForm {
    var birthday: Long? = null
    var gender: Int? = null
    var cholesterol: Float? = null
    var sugar: Float? = null
    var height: Int? = null
    var weight: Int? = null
    var have_monitor: Boolean? = null
    var distance: Int? = null
    var smoke: Boolean? = null
    var alcohol: Boolean? = null
    var diseases: String? = null
}
