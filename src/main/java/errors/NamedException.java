/*
 * Exception type whose only constructor passes its message straight to BaseException.
 */
package errors;

import core.BaseException;

public class NamedException extends BaseException {
    public NamedException(String message) {
        super(message);
    }
}
