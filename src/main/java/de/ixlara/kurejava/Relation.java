package de.ixlara.kurejava;

import java.util.Vector;

/**
 * Relation to represent the relation in C.  A relation has a table of Boolean data. Each
 * relation object knows the row (height) and column (width) for its relation space, and
 * each relation object can set and get individual members.  A relation is tagged
 * with a name that allows the java classes to find the appropriate C-pointer
 * for the relation manager calls.
 *
 */
public interface Relation
{
  /**
   * The name is the key under which the owning manager stores the relation.
   */
  public String getName();
  public int getWidth();
  public int getHeight();
  public int getNumberOfEntries();
  /**
   * Row and column are 1-based, so valid positions run from 1 to height and from 1 to width.
   */
  public void setBit(int row, int column, boolean value)
    throws RelationException;
  public void clearBit(int row, int column)
    throws RelationException;
  public boolean getBit(int row, int column)
    throws RelationException;
  /**
   * Maps objects to 0-based positions; the Object-based bit methods need this to be called first.
   */
  public void setObjects(Object[] rowObjects, Object[] columnObjects)
    throws RelationException;
  public Vector getRelatedRowObjects(Object columnObject)
    throws RelationException;
  public Vector getRelatedColumnObjects(Object rowObject)
    throws RelationException;
  public void setBit(Object row, Object column, boolean value)
    throws RelationException;
  public void clearBit(Object row, Object column)
    throws RelationException;
  public boolean getBit(Object row, Object column)
    throws RelationException;
  public String getMatrixString()
    throws RelationException;
  /**
   * True only if every cell is set.
   */
  public boolean isTrue()
    throws RelationException;
  /**
   * True if at least one cell is clear; it is not the negation of "every cell clear".
   */
  public boolean isFalse()
    throws RelationException;
  public String toString();
}
