package model

/** Blood-pressure ranges, from low to the second grade of hypertension. */
enum class RangeLevel {
    LOW, OPTIMAL, NORMAL, HIGH_NORMAL, HYPERTENSION_1, HYPERTENSION_2
}
