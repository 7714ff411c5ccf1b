/*
 * Immutable name and count; both have defaults, so a no-argument constructor exists.
 */
package com.ixbebex.cardiojournal.core.domain.entities

class Pill(
    val name: String = "",
    val count: Long = 0
)
