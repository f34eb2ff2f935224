/*
 * Checked exception carrying a message, raised when an operation runs before initialization.
 */
package de.ixlara.kurejava;

public class NotInitializedException extends Exception {
    public NotInitializedException(String message) {
        super(message);
    }
}
