package validation

/** Whether a reading is plausible: the ranges the keypad accepts, systolic above diastolic. */
object PressureValidator {
    fun isValid(systolic: Int, diastolic: Int, pulse: Int): Boolean =
        systolic in 50..300 && diastolic in 30..200 && pulse in 30..250 && systolic > diastolic
}
