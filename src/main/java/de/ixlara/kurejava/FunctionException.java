/*
 * Checked exception carrying a message, raised when defining a function fails.
 */
package de.ixlara.kurejava;

public class FunctionException extends Exception {
    public FunctionException(String message) {
        super(message);
    }
}
