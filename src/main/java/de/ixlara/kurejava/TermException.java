package de.ixlara.kurejava;

/**
 * TermException is thrown if a term cannot be evaluated,
 * for example if the result relation does not belong to the RelManager.
 * <br/> <br/>
 *
 */
public class TermException extends Exception
{
  /**
   * Creates the TermException.
   */
  public TermException() {}
}
