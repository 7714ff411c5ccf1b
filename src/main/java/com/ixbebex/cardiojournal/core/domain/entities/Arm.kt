package com.ixbebex.cardiojournal.core.domain.entities

/**
 * Enum representing which arm the measurement was taken on
 */
enum class Arm {
    /**
     * Ordinals are stored as the arm value, so keep this order.
     */
    LEFT_ARM,
    RIGHT_ARM
}
