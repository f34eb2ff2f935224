package de.ixlara.kurejava;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation of an RelationalManager class.
 * <br/> <br/>
 *
 */
class RelManagerImpl
  implements RelManager
{

  /**
   * Handle of the native RelManager; set to null by delete() and never used by the Java side
   * except through getPointer().
   */
  private byte[] pointer;
  /**
   * Keyed by relation name, so each name maps to at most one relation of this manager.
   */
  private Map relations;
  private String name;
  private Vector functions;
  /**
   * Set by delete() once its work is done; from then on every guard throws.
   */
  private boolean deleted;


  /**
   * Creates the RelManager
   */
  protected RelManagerImpl(String name, byte[] pointer)
  {
    this.name     = name;
    this.pointer  = pointer;
    relations = new HashMap();
    functions = new Vector();
    deleted   = false;
  }


  /**
   * Replaces any relation already stored under the same name; createRelation checks for duplicates
   * before calling this.
   */
  protected void addRelation(RelationImpl relation)
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    relations.put(relation.getName(), relation);
  }


  /**
   * Returns the C-pointer to the RelManager
   */
  protected byte[] getPointer()
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    return pointer;
  }


  /**
   * Returns the relation with the given name.
   * @param relationName
   * @throws RelationException if no relation with this name is defined
   */
  public Relation getRelation(String relationName)
    throws RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    RelationImpl relation = (RelationImpl)relations.get(relationName);
    if (relation == null)
      throw new RelationException("relation with this name not defined in this relManager");

    return relation;
  }


  /**
   * Removes the relation with the given name and deletes it.
   * @param relationName
   * @throws RelationException if no relation with this name is defined
   */
  public void deleteRelation(String relationName)
    throws RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    RelationImpl relation = (RelationImpl)relations.get(relationName);
    if (relation == null)
      throw new RelationException("relation with this name not defined in this relManager");

    // The map entry is removed before relation.delete() runs, because that call re-enters
    // deleteRelation(Relation) and would otherwise remove and delete it a second time.
    relations.remove(relationName);
    relation.delete();
  }


  /**
   * Removes the relation with the name of the given relation and deletes it.
   * @param r
   * @throws RelationException if no relation with this name is defined
   */
  public void deleteRelation(Relation r)
    throws RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    // Looks the relation up by name, so a different object with the same name deletes the one
    // stored here.
    r = (RelationImpl)relations.get(r.getName());
    if (r == null)
      throw new RelationException("relation with this name not defined in this relManager");

    // Removing first makes the nested deleteRelation call from RelationImpl.delete() find nothing
    // and throw, which RelationImpl.delete() ignores.
    relations.remove(r.getName());
    ((RelationImpl)r).delete();
  }


  /**
   * Creates a new relation and adds it to this RelManager.
   * @param relationName
   * @param width
   * @param height
   * @throws RelationException
   */
  public Relation createRelation(String relationName, int width, int height)
    throws RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    // Names of up to 16 characters are accepted; "abcdefghijklmnopq" with 17 is rejected.
    if (relationName.length() > 16)
      throw new RelationException("relation name too long (max. length 16 chars)");

    if (containsRelation(relationName))
      throw new RelationException("relation with this name already defined in this relManager");

    RelationImpl relation = null;
    try
    {
      // Height goes before width here, the reverse of this method's own parameter order.
      relation = KurejavaOO.relationNew(this, relationName, height, width);
    }
    catch (NotInitializedException ex)
    {}

    // A NotInitializedException is swallowed above, so it ends up here as a null relation and is
    // reported as this RelationException.
    if (relation == null)
      throw new RelationException("error defining relation");

    addRelation(relation);

    return relation;
  }


  /**
   * Deletes the actual C-RelManager.
   */
  protected void delete()
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    try
    {
      // The values are copied to an array first, because each delete() removes its entry from the
      // map and would break a live iteration over values().
      Collection coll = getAllRelations();
      RelationImpl[] rels = (RelationImpl[]) coll.toArray(new RelationImpl[0]);
      for(int i=0; i<rels.length; i++)
        rels[i].delete();
      relations.clear();
      // delete the RelManager in the C part
      KurejavaOO.quitRelManager(this);
    }
    catch (NotInitializedException ex)
    {
      ex.printStackTrace();
    }

    pointer   = null;
    deleted   = true;
  }


  /**
   * Returns the name of the RelManager.
   */
  public String getName()
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    return name;
  }


  /**
   * Prints the content of a relManager
   */
  public String toString()
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    StringBuffer sb = new StringBuffer();
    sb.append("RelManager: ");
    sb.append(getName()).append(" with ");
    sb.append(relations.size()).append(" Relation entries");

    return sb.toString();
  }


  public boolean containsRelation(String relationName)
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    return relations.containsKey(relationName);
  }


  public Collection getAllRelations()
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    return relations.values();
  }


  /**
   * Defines a function, written as name(parameters)=term.
   * @param function
   * @throws FunctionException if the function name is missing or too long
   */
  public void createFunction(String function)
    throws FunctionException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    // An index of 0 means the text starts with '(' and has no name.
    if (function.indexOf('(') == 0)
      throw new FunctionException("no function name before brackets");

    // Reached with -1 when there is no '(' at all.
    if (function.indexOf('(') < 1)
      throw new FunctionException("no brackets after function name");

    // The index of '(' equals the name length, so names up to 16 characters pass, as in
    // createRelation.
    if (function.indexOf('(') > 16)
      throw new FunctionException("function name too long (max. length 16 chars)");

    try
    {
      KurejavaOO.functionNew(this, function);
    }
    catch (NotInitializedException ex)
    {
      throw new FunctionException(ex.getMessage());
    }

    functions.add(function);
  }


  /**
   * Returns a copy of all defined functions.
   * @see #createFunction(java.lang.String)
   */
  public Vector getAllFunctions()
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    // Callers get a shallow copy, so adding to it does not change this manager's list.
    return (Vector)functions.clone();
  }


  public void createProgram(String program)
    throws ProgramException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");
    
    try
    {
      KurejavaOO.programNew(this, program);
    }
    catch (NotInitializedException ex)
    {
      throw new ProgramException(ex.getMessage());
    }
  }


  /**
   * Reads the program file at the path of the given URL.
   * @param url
   */
  public void loadProgram(URL url)
    throws ProgramException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");
    
    try
    {
      // The URL must refer to a local file; its path is decoded, so %20 becomes a space.
      KurejavaOO.programFileRead(this, new File(url.toURI()).getPath());
    }
    catch (NotInitializedException ex)
    {
      throw new ProgramException(ex.getMessage());
    }
    catch (URISyntaxException | IllegalArgumentException ex)
    {
      throw new ProgramException("error loading program");
    }
  }


  /**
   * Evaluates the term and stores the result in the given relation.
   * @param term
   * @param resultRelation
   * @throws TermException if the result relation does not belong to this RelManager
   * @throws RelationException
   */
  public void evaluateTerm(String term, Relation resultRelation)
    throws TermException, RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    // containsValue compares with equals, which RelationImpl does not override, so only the same
    // object stored in this manager passes.
    if (!relations.containsValue(resultRelation))
      throw new TermException();

    try
    {
      KurejavaOO.evaluateTerm(this, term, (RelationImpl)resultRelation);
      // fetch the result relation again from the C part
      KurejavaOO.relationGet(this, resultRelation.getName());
    }
    catch (NotInitializedException ex)
    {
      throw new TermException();
    }
  }


  /**
   * Evaluates the term and stores the result in the relation "result".
   * @param term
   * @throws TermException
   * @throws RelationException
   * @see #evaluateTerm(java.lang.String, de.ixlara.kurejava.Relation)
   */
  public Relation evaluateTerm(String term)
    throws TermException, RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    Relation resultRelation = null;

    try
    {
      // A missing "result" relation shows up as the exception and leaves resultRelation null.
      resultRelation = getRelation("result");
    }
    // In this case result not already created
    catch (RelationException ex) {}

    // create result Relation (standard)
    if (resultRelation == null)
    {
      try
      {
        // If creation fails, resultRelation stays null and the evaluateTerm call below throws
        // TermException.
        resultRelation = createRelation("result", 1, 1);
      }
      catch (RelationException ex) {}
    }

    evaluateTerm(term, resultRelation);
    return resultRelation;
  }


  /**
   * Sets the calculation result in the relation with the given name
   * @param term String
   * @param resultName String
   * @return Relation
   * @throws TermException
   * @throws RelationException
   * @see #evaluateTerm(java.lang.String, de.ixlara.kurejava.Relation)
   */
  public Relation evaluateTerm(String term, String resultName)
    throws TermException, RelationException
  {
    if (deleted)
      throw new RuntimeException("RelManager " + this.name + " already deleted");

    Relation resultRelation = null;

    try
    {
      // Same lookup-or-create sequence as evaluateTerm(String), using the given name instead of
      // "result".
      resultRelation = getRelation(resultName);
    }
    // In this case resultName relation not already created
    catch (RelationException ex)
    {}

    // create result Relation with resultName (standard)
    if (resultRelation == null)
    {
      try
      {
        // A name longer than 16 characters fails here and ends as TermException below.
        resultRelation = createRelation(resultName, 1, 1);
      }
      catch (RelationException ex)
      {}
    }

    evaluateTerm(term, resultRelation);
    return resultRelation;
  }
}
