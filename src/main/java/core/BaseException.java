/*
 * A checked exception that carries only a message, with no cause.
 */
package core;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
