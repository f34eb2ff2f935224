/*
 * Checked exception carrying a message for rel manager creation, lookup or deletion failures.
 */
package de.ixlara.kurejava;

public class RelManagerException extends Exception {
    public RelManagerException(String s) {
        super(s);
    }
}
