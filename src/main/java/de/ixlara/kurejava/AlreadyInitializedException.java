/*
 * Checked exception thrown when initialization is attempted after it already succeeded.
 */
package de.ixlara.kurejava;

public class AlreadyInitializedException extends Exception {
    public AlreadyInitializedException(String message) {
        super(message);
    }
}
