package de.ixlara.kurejava;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation of an relation class which is related to a C-relation.
 * <br/> <br/>
 *
 */
class RelationImpl
  implements Relation
{
  private String name;
  private byte[] pointer;
  /**
   * Package-visible, and cleared by delete().
   */
  RelManagerImpl relManager;
  // if relation deleted => true
  private boolean deleted;
  // key - row object, object - pos
  private Map rowObjects;
  // key - column object, object - pos
  private Map columnObjects;
  // the setting row objects
  private Object[] rowObjectsArray;
  // the setting column objects
  private Object[] columnObjectsArray;


  /**
   * Creates the relation
   * @param relManager RelManagerImpl
   * @param name String
   * @param pointer byte[]
   */
  protected RelationImpl(RelManagerImpl relManager, String name, byte[] pointer)
  {
    this.relManager = relManager;
    this.name       = name;
    this.pointer    = pointer;
    this.deleted    = false;
    // Null maps mean no objects are set; the Object-based bit methods then throw
    // RelationException.
    rowObjects      = null;
    columnObjects   = null;
  }


  /**
   * Returns the C-pointer to the relation
   * @return byte[]
   */
  protected byte[] getPointer()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    return pointer;
  }

  
  /**
   * Sets the new pointer after the pointer address changed in the C part
   * @param pointer byte[]
   */
  protected void setPointer(byte[] pointer)
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    this.pointer = pointer;
  }


  /**
   * Returns the relManager of this relation
   * @return RelManagerImpl
   */
  protected RelManagerImpl getRelManager()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    return relManager;
  }


  /**
   * Deletes the actual C-relation
   * from the relManager.
   * All references to the relation are deleted.
   */
  protected void delete()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    try
    {
      // The manager removes this relation from its map and calls delete() on it again while
      // deleted is still false; that inner call's own deleteRelation throws and marks the object
      // deleted.
      relManager.deleteRelation(this);
    }
    catch (RelationException ex)
    {
      // Reached once on every path, while relManager is still set: delete the C-relation.
      try
      {
        KurejavaOO.relationDelete(relManager, this);
      }
      catch (NotInitializedException ex2) {}
      catch (RelationException ex2) {}
    }

    // When the outer call resumes after the nested delete, these assignments run a second time
    // with the same values.
    deleted       = true;
    pointer       = null;
    relManager    = null;
  }


  /**
   * Returns the relation name
   * @return String
   */
  public String getName()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    return name;
  }


  /**
   * Returns the width (number of related columns)
   * @return int
   */
  public int getWidth()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    int width = 0;
    try
    {
      // Returns 0 if the native side is not initialized, so loops that use this value do nothing.
      width = KurejavaOO.relationGetWidth(relManager, this);
    }
    catch (NotInitializedException ex)
    {}

    return width;
  }


  /**
   * Returns the height (number of related rows)
   * @return int
   */
  public int getHeight()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    int height = 0;
    try
    {
      height = KurejavaOO.relationGetHeight(relManager, this);
    }
    catch (NotInitializedException ex)
    {}

    return height;
  }


  /**
   * Returns the total number of true related row - column pairs
   * @return int
   */
  public int getNumberOfEntries()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    int number = 0;
    try
    {
      number = KurejavaOO.relationGetNumberOfEntries(relManager, this);
    }
    catch (NotInitializedException ex)
    {}

    return number;
  }


  /**
   * Sets the relation at the position row column true or false (Matrix set value true or false).
   * Row an column are in c beginning at 1. First row is 1, first column also 1. 
   * @param row Row number.
   * @param column Column number.
   * @param value Boolean value.
   * @throws RelationException
   */
  public void setBit(int row, int column, boolean value)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    // A true value sets the cell and false clears it; there is no single native call that takes
    // the value.
    if (value)
      try
      {
        KurejavaOO.relationSetBit(relManager, this, row, column);
      }
      catch (NotInitializedException ex)
      {}
    else
      try
      {
        KurejavaOO.relationClearBit(relManager, this, row, column);
      }
      catch (NotInitializedException ex)
      {}
  }
 

  /**
   * Sets the relation at the position row column false (Matrix set value false).
   * Row an column are in c beginning at 1. First row is 1, first column also 1. 
   * @param row Row number.
   * @param column Column number.
   * @throws RelationException
   */
  public void clearBit(int row, int column)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    try
    {
      KurejavaOO.relationClearBit(relManager, this, row, column);
    }
    catch (NotInitializedException ex)
    {}
  }


  /**
   * Returns true if the position row column is true (Matrix get value ==
   * true).
   * Row an column are in c beginning at 1. First row is 1, first column also 1. 
   * @param row Row number.
   * @param column Column number.
   * @return boolean
   * @throws RelationException
   */
  public boolean getBit(int row, int column)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    boolean result = false;
    try
    {
      result = KurejavaOO.relationGetBit(relManager, this, row, column);
    }
    catch (NotInitializedException ex)
    {}

    return result;
  }


  /**
   * Returns a string that represents the relation.
   * @return String Relation representation.
   */
  public String toString()
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    StringBuffer sb = new StringBuffer();
    sb.append("Relation: ");
    sb.append(name);
    sb.append(" width  = ").append(getWidth());
    sb.append(" height = ").append(getHeight());
    sb.append(" entries = ").append(getNumberOfEntries());
    sb.append(" from RelManager ").append(relManager.getName());

    return sb.toString();
  }
  
  
  /**
   * Returns a representation of the relation as matrix.
   * True values are displayed as 1, false values as 0. 
   * @return String relation matrix representation.
   * @throws RelationException
   */
  public String getMatrixString()
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    StringBuffer sb = new StringBuffer();
    char c;

    // Cells are 1-based, so the 0-based loop indices get 1 added; for a 2x2 relation with only
    // (1,1) set, the output is "1 0 \n0 0 \n".
    for(int i = 0; i < getHeight(); i++)
    {
      for(int j = 0; j < getWidth(); j++)
      {
        c = (getBit(i + 1, j + 1)) ? '1' : '0';
        sb.append(c).append(' ');
      }
      sb.append('\n');
    }

    return sb.toString();
  }


  /**
   * This method relates the row objects and column objects with their
   * position in the relation.
   * Important: The parameter array elements must correspond to the relation size, meaning the row object
   * array size must be the same size as the relation height, and the column object array size must be the
   * same size as the relation width; otherwise an exception will be thrown.
   * The row and column object arrays must not contain redundant elements!
   * If one of the arrays is null, the row and column objects are reset.
   * @param rowObjects Object[] The row objects which represent the rows
   * @param columnObjects Object[] The column objects which represent the columns
   * @throws RelationException If parameter array length are different to relation width or height.
   * @see #setBit(Object, Object, boolean)
   */
  public void setObjects(Object[] rowObjects, Object[] columnObjects)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    // both objects must be set, or both must be null
    if(rowObjects == null || columnObjects == null)
    {
      this.rowObjects    = null;
      this.columnObjects = null;
      return;
    }
    // check if array has right length
    if(rowObjects.length != this.getHeight())
      throw new RelationException("row object array length != relation height");
    if(columnObjects.length != this.getWidth())
      throw new RelationException("column object array length != relation width");
    
    this.rowObjects     = new Hashtable();
    this.columnObjects  = new Hashtable();
    // The arrays are stored without copying, so later changes to the caller's arrays change what
    // getRelated... returns.
    rowObjectsArray     = rowObjects;
    columnObjectsArray  = columnObjects;
    int i;
    ObjectPositionValue opv;
    for(i=0; i<rowObjects.length; i++)
    {
      opv = new ObjectPositionValue(rowObjects[i], i);
      // Duplicates are detected by equals/hashCode; a Hashtable also rejects null elements with a
      // NullPointerException.
      if(this.rowObjects.containsKey(rowObjects[i]))
      {
        // On a duplicate, both maps are reset, so a failed call leaves no objects set.
        this.rowObjects   = null;
        this.columnObjects  = null;
        throw new RelationException("row object more than one time in the parameter array");
      }
      this.rowObjects.put(rowObjects[i], opv);
    }
    for(i=0; i<columnObjects.length; i++)
    {
      opv = new ObjectPositionValue(columnObjects[i], i);
      if(this.columnObjects.containsKey(columnObjects[i]))
      {
        this.rowObjects   = null;
        this.columnObjects  = null;
        throw new RelationException("column object more than one time in the parameter array");
      }
      this.columnObjects.put(columnObjects[i], opv);
    }
  }


  /**
   * This method return the position of a row object in the relation
   * @param row Object Row object whose position in relation the method returns
   * @return int The position the row object is in the relation
   * @throws RelationException If the method can not make the parameter row
   * object to a row (position) in the relation
   */
  private int getPositionRowObject(Object row)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    if(row == null)
      throw new RelationException("row object is null");
    if(rowObjects == null)
      throw new RelationException("relation row objects are not setted");
    ObjectPositionValue  opv = (ObjectPositionValue)rowObjects.get(row);
    if(opv == null)
      throw new RelationException("row object not in relation");
    
    return opv.position;
  }


  /**
   * This method return the position of a column object in the relation
   * @param column Object Column object whose position in relation the method returns
   * @return int The position the column object is in the relation
   * @throws RelationException If the method can not make the parameter column
   * to a column (position) in the relation
   */
  private int getPositionColumnObject(Object column)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    if(column == null)
      throw new RelationException("column object is null");
    if(columnObjects == null)
      throw new RelationException("relation column objects are not setted");
    ObjectPositionValue  opv = (ObjectPositionValue)columnObjects.get(column);
    if(opv == null)
      throw new RelationException("column object not in relation");
    
    return opv.position;
  }
  

  /**
   * This method sets the relation at the position of parameter row and parameter
   * column false (Matrix set value false).
   * @param row Object Row object which represents the row which is setted.
   * @param column Object Column object which represents the column which is setted.
   * @throws RelationException If the row object or the column object cannot
   * be made to a row or a column in the relation. In this case the object is not found in the
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])} performed object arrays.
   * @see #clearBit(int, int)
   * @see #setObjects(java.lang.Object[], java.lang.Object[])
   */
  public void clearBit(Object row, Object column)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    int rowI    = getPositionRowObject(row);
    int columnI = getPositionColumnObject(column);
    // Stored positions are 0-based, and the native bit calls are 1-based.
    clearBit(rowI + 1, columnI + 1);
  }


  /**
   * Returns the relation Matrix value as boolean at the position row column (Matrix get value ==
   * true).
   * @param row Object Row object which represents the row which is setted.
   * @param column Object Column object which represents the column which is setted.
   * @return boolean the value of the relation at the position row and column (Matrix value)
   * @throws RelationException If the row object or the column object cannot
   * be made to a row or a column in the relation. In this case the object is not found in the
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])} performed object arrays.
   * @see #getBit(int, int)
   * @see #setObjects(java.lang.Object[], java.lang.Object[])
   */
  public boolean getBit(Object row, Object column)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    int rowI    = getPositionRowObject(row);
    int columnI = getPositionColumnObject(column);
    return getBit(rowI + 1, columnI + 1);
  }


  /**
   * Sets the relation Matrix value at the position row column to the boolean parameter
   * value. If value = true the Matrix value becomes set
   * to true, if value = false the Matrix value becomes false.
   * @param row Object Row object which represents the row which is setted.
   * @param column Object Column object which represents the column which is setted.
   * @throws RelationException If the row object or the column object cannot
   * be made to a row or a colum in the relation. In this case the object is not found in the
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])} performed object arrays.
   * @see #setBit(int, int, boolean)
   * @see #setObjects(java.lang.Object[], java.lang.Object[])
   */
  public void setBit(Object row, Object column, boolean value)
    throws RelationException
  {
    if(deleted)
      throw new RuntimeException("Relation " + this.name + " already deleted");
    
    int rowI    = getPositionRowObject(row);
    int columnI = getPositionColumnObject(column);
    setBit(rowI + 1, columnI + 1, value);
  }
  
  
  /**
   * Determines if all the matrix values of the relation are true.
   * @return boolean true if all values are true, otherwise false
   * @throws RelationException
   */
  public boolean isTrue()
		throws RelationException
  {
    // With height or width 0, no cell is visited, so this returns true.
    for(int i = 1; i <= this.getHeight(); i++)
      for(int j = 1; j <= this.getWidth(); j++)
        if(!this.getBit(i, j))
          return false;

    return true;
  }


  /**
   * Determines if the relation contains some false Matrix values.
   * @return boolean true if some value is false, otherwise false
   * @throws RelationException
   */
  public boolean isFalse()
    throws RelationException
  {
    // With height or width 0, this returns false.
    for(int i = 1; i <= this.getHeight(); i++)
      for(int j = 1; j <= this.getWidth(); j++)
        if(!this.getBit(i, j))
          return true;

    return false;
  }


  /**
   * The method returns all column objects which are related to the row object.
   * Important: You have to perform the the method
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])} before!
   * @param rowObject Object Row object which represents the row which is setted.
   * @return Vector Vector with all column objects which are related to the row object.
   * @throws RelationException If the rowObject is not included in the relation
   * or if row and column objects are not performed by
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])}
   * @see #setObjects(java.lang.Object[], java.lang.Object[])
   */
  public Vector getRelatedColumnObjects(Object rowObject)
    throws RelationException
  {
    Vector v = new Vector();
    int row  = getPositionRowObject(rowObject);
    // The returned column objects keep the order of the array given to setObjects.
    for(int i=0; i<getWidth(); i++)
      if(getBit(row + 1, i + 1))
        v.add(columnObjectsArray[i]);
    
    return v;
  }
  
  
  /**
   * The method returns all row objects which are related to the column object.
   * Important: You have to perform the the method
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])} before!
   * @param columnObject Object Column object which represents the column which is setted.
   * @return Vector Vector with all row objects which are related to the column object.
   * @throws RelationException If the columnObject is not included in the relation
   * or if row and column objects are not performed by
   * {@link #setObjects(java.lang.Object[], java.lang.Object[])}
   * @see #setObjects(java.lang.Object[], java.lang.Object[])
   */
  public Vector getRelatedRowObjects(Object columnObject)
    throws RelationException
  {
    Vector v = new Vector();
    int column  = getPositionColumnObject(columnObject);
    // The returned row objects keep the order of the array given to setObjects.
    for(int i=0; i<getHeight(); i++)
      if(getBit(i + 1, column + 1))
        v.add(rowObjectsArray[i]);
    
    return v;
  }
}
