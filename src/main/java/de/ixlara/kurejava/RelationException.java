/*
 * Checked exception with a message, thrown when relation lookup or creation fails.
 */
package de.ixlara.kurejava;

public class RelationException
  extends Exception
{
  public RelationException(String message)
  {
    super(message);
  }
}
