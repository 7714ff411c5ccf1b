package com.ixbebex.cardiojournal.model.exceptions;

/** A record that cannot be a blood-pressure reading. */
public class BloodPressureException extends RuntimeException {
    public BloodPressureException(String message) {
        super(message);
    }
}
