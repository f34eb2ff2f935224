/*
 * Checked exception carrying a message, raised when defining or loading a program fails.
 */
package de.ixlara.kurejava;

public class ProgramException extends Exception {
    public ProgramException(String s) {
        super(s);
    }
}
