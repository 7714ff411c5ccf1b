/*
 * Each instance draws a fresh random uuid when built and starts enabled.
 */
package com.ixbebex.cardiojournal.core.domain.entities

import java.util.UUID

class Reminder(
    val hour: Int = 0,
    val minute: Int = 0,
    val description: String = ""
) {
    val uuid: String = UUID.randomUUID().toString()
    var enabled: Boolean = true
}
