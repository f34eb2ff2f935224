/*
 * Runs an end-to-end check of the relation API against the native library. The constructor loads
 * the library and fetches the home; checkKurejava then creates a manager, three relations and a
 * function, sets one bit and evaluates two terms into the relation named result. It then maps
 * string objects onto the rows and columns of a fourth, 2x2 relation, reads bits back through
 * them, lists related columns, deletes that relation and quits the context. Progress goes to
 * standard out, and main turns any exception into a stack trace and exit status 1.
 */
package de.ixlara.kurejava;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * TestApplication to test the java-methods of relation and relManager.
 * <br/> <br/>
 *
 */
public class TestApplication
{
  private Home home;


  private TestApplication()
    throws NotInitializedException, AlreadyInitializedException
  {
    System.out.println("getting home");
    // The native library file comes from the system property kurejava.library; without it, the
    // absolute Windows path below is used.
    Context.init(new File(System.getProperty("kurejava.library",
        "c:\\security\\develope\\environments\\eclipse\\workspace\\kurejava\\lib\\kurejava.dll")));
    home    = Context.getHome();
  }


  private RelManager createRelManager(String name)
    throws RelManagerException, NotInitializedException
  {
    System.out.println("create relManager");
    RelManager relManager = home.createRelManager(name);
    System.out.println(relManager);

    return relManager;
  }
  
  
  private Relation createRelation(RelManager relManager, String relationName, int width, int height)
  {
    System.out.println("create relation");
    try
    {
      Relation relation = relManager.createRelation(relationName, width, height);
      System.out.println(relation);
      System.out.println(relation.getMatrixString());
      return relation;
    }
    catch (RelationException ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
  
  
  private void checkKurejava()
    throws RelManagerException, RelationException,
    TermException, FunctionException, NotInitializedException
  {
    RelManager relManager = createRelManager("relManager1");
    // Reads back the manager just created, by the name it was given, through home.
    relManager = home.getRelManager("relManager1");

    Relation rel1 = createRelation(relManager, "rel1", 3, 3);
    createRelation(relManager, "rel2", 3, 3);
    // Named result, so the one-argument evaluateTerm overload would reuse it instead of creating a
    // 1x1 default.
    Relation result = createRelation(relManager, "result", 2, 2);

    relManager.createFunction("equaltrans(Rel1, Rel2)=eq(Rel1, Rel2^)");

    // Rows and columns are 1-based, so this sets the third row, second column of the 3x3 rel1.
    rel1.setBit(3, 2, true);
    System.out.println(rel1.getMatrixString());

    relManager.evaluateTerm("equaltrans(rel1, rel2)", result);
    System.out.println(result.getMatrixString());

    relManager.evaluateTerm("epsi(O(rel1)^)", result);
    System.out.println(result.getMatrixString());

    System.out.println("end");
    
    Object r1 = "r1";
    Object r2 = "r2";
    Object c1 = "c1";
    Object c2 = "c2";
    Relation relObj = createRelation(relManager, "objectRel", 2, 2);
    // Each array must match the relation's height and width (2 each) and hold no duplicates, or
    // setObjects throws RelationException.
    relObj.setObjects(new Object[]{r1, r2}, new Object[]{c1, c2});
    // set relation
    relObj.setBit(r1, c1, true);
    // r2 and c2 sit at index 1 of their arrays, so this sets matrix bit (2, 2).
    relObj.setBit(r2, c2, true);
    boolean bit = relObj.getBit(r2,c2);
    System.out.println("object relation - getBit r2,c2: " + bit);
    System.out.println(relObj.getMatrixString());
    bit = relObj.getBit(r1,c1);
    System.out.println("object relation - getBit r1,c1: " + bit);
    // Scans row r1 across every column and collects the column object for each set bit.
    Vector v = relObj.getRelatedColumnObjects(r1);
    Iterator i = v.iterator();
    System.out.println("");
    System.out.println("row object r1 is related to:");
    while(i.hasNext())
    {
      Object object = i.next();
      System.out.println(object.toString());
    }
    System.out.println("");
    
    // Removes objectRel from the manager's map before the native relation is freed, so later
    // lookups by that name fail.
    relManager.deleteRelation(relObj);
    System.out.println("relObj deleted");

    Context.quit();
  }


  public static void main(String[] args)
  {
    try
    {
      TestApplication prototype = new TestApplication();
      prototype.checkKurejava();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.exit(1);
    }
  }
}
