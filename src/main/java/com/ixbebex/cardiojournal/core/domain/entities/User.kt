/*
 * Pairs a required uid with an email that may be null.
 */
package com.ixbebex.cardiojournal.core.domain.entities

data class User(
    val uid: String,
    val email: String?
)
