/*
 * Translates calls on Java-side rel manager and relation objects into the native functions in
 * Kurejava, and turns their integer and pointer results into booleans, values or checked
 * exceptions. The shared static state is a flag, set by init and cleared by quit, plus a
 * name-keyed map of rel managers that exists only while the flag is set. Every operation except
 * init and isInitialized checks the flag first. So init must run before anything else, and after
 * quit everything throws NotInitializedException until init runs again.
 */
package de.ixlara.kurejava;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Object oriented wrapper around the native functions in {@code Kurejava}.
 */
class KurejavaOO {


    /**
     * True between a successful init and the next quit; Context.checkInit reads it through
     * isInitialized.
     */
    private static boolean init = false;

    /**
     * Maps each rel manager name to its RelManagerImpl; it is null before the first init and after
     * quit, which is why every access sits behind the init check.
     */
    private static Map relManagers;

    /**
     * Throws before touching the native side when already initialized, so a second call leaves the
     * existing map and rel managers alone.
     */
    protected static void init() throws AlreadyInitializedException {
        if (KurejavaOO.init == true) {
            throw new AlreadyInitializedException("Kurejava already initialized");
        }

        // Runs before the map is created and the flag is set, so a failing native call leaves the
        // wrapper uninitialized.
        Kurejava.init();

        KurejavaOO.relManagers = new HashMap();
        KurejavaOO.init = true;

        // disable native debug output
        Kurejava.setDebug(false);
    }

    /**
     * The map is cleared before it is released, so a values view handed out earlier by
     * getAllRelManagers turns empty.
     */
    protected static void quit() throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        Kurejava.quit();

        KurejavaOO.init = false;
        KurejavaOO.relManagers.clear();
        KurejavaOO.relManagers = null;
    }

    protected static void setDebug(boolean value) throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        Kurejava.setDebug(value);
    }

    /**
     * A duplicate name is rejected before any native handle is allocated, and a null handle from
     * the native side becomes a RelManagerException without touching the map.
     */
    protected static RelManagerImpl initRelManager(String name) throws
            NotInitializedException,
            RelManagerException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        if (KurejavaOO.relManagers.containsKey(name) == true) {
            throw new RelManagerException("relManager with this name already initialized");
        }

        byte[] relManagerPointer = Kurejava.initRelManager();
        if (relManagerPointer == null) {
            throw new RelManagerException("error initializing a relManager");
        }

        RelManagerImpl relManager = new RelManagerImpl(name, relManagerPointer);
        KurejavaOO.relManagers.put(name, relManager);
        return relManager;
    }

    /**
     * Quits the native handle, then removes the map entry by the manager's name, which frees that
     * name for a later initRelManager.
     */
    protected static void quitRelManager(RelManagerImpl relManager) throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        Kurejava.quitRelManager(relManager.getPointer());
        KurejavaOO.relManagers.remove(relManager.getName());
    }

    /**
     * Height and width are passed on in that order as rows and columns; a null pointer from the
     * native side means the relation could not be defined.
     */
    protected static RelationImpl relationNew(RelManagerImpl relManager, String relationName, int height, int width) throws
            NotInitializedException,
            RelationException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        byte[] relationPointer = Kurejava.relationNew(relManager.getPointer(), relationName, height, width);
        if (relationPointer == null) {
            throw new RelationException("error defining relation");
        }

        return new RelationImpl(relManager, relationName, relationPointer);
    }

    protected static boolean relationExists(RelManagerImpl relManager, String relationName) throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.relationExists(relManager.getPointer(), relationName);
        if (result == 1) {
            return true;
        }

        return false;
    }

    /**
     * Fetches a fresh native pointer for the name and stores it in the RelationImpl the rel
     * manager already holds under that name, then returns that same object.
     */
    protected static RelationImpl relationGet(RelManagerImpl relManager, String relationName) throws
            NotInitializedException,
            RelationException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        byte[] relationPointer = Kurejava.relationGet(relManager.getPointer(), relationName);
        if (relationPointer == null) {
            throw new RelationException("error query relation");
        }

        RelationImpl relation = (RelationImpl)relManager.getRelation(relationName);
        relation.setPointer(relationPointer);

        return relation;
    }

    /**
     * The native delete reports success with 0, and any other result becomes a RelationException;
     * only the native relation is deleted here.
     */
    protected static void relationDelete(RelManagerImpl relManager, RelationImpl relation) throws NotInitializedException, RelationException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.relationDelete(relManager.getPointer(), relation.getPointer());
        if (result != 0) {
            throw new RelationException("error deleting relation");
        }
    }

    protected static int relationGetWidth(RelManagerImpl relManager, RelationImpl relation) throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }
        
        return Kurejava.relationGetWidth(relManager.getPointer(), relation.getPointer());
    }

    protected static int relationGetHeight(RelManagerImpl relManager, RelationImpl relation) throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }
        
        return Kurejava.relationGetHeight(relManager.getPointer(), relation.getPointer());
    }

    protected static int relationGetNumberOfEntries(RelManagerImpl relManager, RelationImpl relation) throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }
        
        return Kurejava.relationGetNumberOfEntries(relManager.getPointer(), relation.getPointer());
    }

    /**
     * Setting a bit counts as success only when the native side returns 1, unlike clearing, where
     * success is 0.
     */
    protected static void relationSetBit(RelManagerImpl relManager, RelationImpl relation, int row, int column) throws NotInitializedException, RelationException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.relationSetBit(relManager.getPointer(), relation.getPointer(), row, column);
        if (result != 1) {
            throw new RelationException("error setting relation bit");
        }
    }
    
    /**
     * Maps the native answer to a boolean: 1 gives true and 0 gives false. Anything else, say -1,
     * throws RelationException instead of being read as a bit.
     */
    protected static boolean relationGetBit(RelManagerImpl relManager, RelationImpl relation, int row, int column) throws NotInitializedException, RelationException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }
        
        int result = Kurejava.relationGetBit(relManager.getPointer(), relation.getPointer(), row, column);
        if (result == 0) {
            return false;
        } else if (result == 1) {
            return true;
        } else {
            throw new RelationException("error query relation bit");
        }
    }
    
    /**
     * Clearing reports success with 0, and any other result throws, so a 1 here is a failure even
     * though it means success for setting.
     */
    protected static void relationClearBit(RelManagerImpl relManager, RelationImpl relation, int row, int column) throws NotInitializedException, RelationException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.relationClearBit(relManager.getPointer(), relation.getPointer(), row, column);
        if (result != 0) {
            throw new RelationException("error clearing relation bit");
        }
    }

    protected static void functionNew(RelManagerImpl relManager, String function) throws NotInitializedException, FunctionException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.functionNew(relManager.getPointer(), function);
        if (result != 1) {
            throw new FunctionException("error defining function");
        }
    }

    protected static void programNew(RelManagerImpl relManager, String program) throws NotInitializedException, ProgramException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.programNew(relManager.getPointer(), program);
        if (result != 0) {
            throw new ProgramException("error defining program");
        }
    }

    protected static void programFileRead(RelManagerImpl relManager, String filename) throws NotInitializedException, ProgramException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        int result = Kurejava.programFileRead(relManager.getPointer(), filename);
        if (result != 0) {
            throw new ProgramException("error loading program");
        }
    }

    /**
     * Replaces the relation named by resultRelation with the term's value: the old native relation
     * is deleted, the term is evaluated under that name, and the new pointer goes into the same
     * object.
     */
    protected static RelationImpl evaluateTerm(RelManagerImpl relManager, String term,
        RelationImpl resultRelation) throws NotInitializedException,
        TermException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        // delete relation if exists
        try {
            // Failures are ignored because the result relation may not exist natively yet, for
            // instance on the first evaluation into this name.
            relationDelete(relManager, resultRelation);
        } catch (NotInitializedException ex) {
            // ignore
        } catch (RelationException ex) {
            // ignore
        }

        // Only the result relation's name is passed; its native pointer is looked up by that name
        // below.
        int result = Kurejava.evaluateTerm(relManager.getPointer(), term, resultRelation.getName());
        // evaluateTerm reports success with 1. On failure the relation deleted above is deleted on
        // the Java side too, as when the fetch below fails.
        if (result != 1) {
            resultRelation.delete();
            throw new TermException();
        }

        // A missing relation under that name after a successful evaluation is handled like a
        // failed term.
        byte[] relationPointer = Kurejava.relationGet(relManager.getPointer(), resultRelation.getName());
        if (relationPointer == null) {
            resultRelation.delete();
            throw new TermException();
        }
        resultRelation.setPointer(relationPointer);
        return resultRelation;
    }

    /**
     * Reads the flag without throwing, so callers such as Context.checkInit can test the state
     * before calling init.
     */
    protected static boolean isInitialized() {
        return init;
    }

    /**
     * Looks up by exact name; an unknown name throws RelManagerException rather than returning
     * null.
     */
    protected static RelManagerImpl getRelManager(String name) throws RelManagerException,
            NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }

        RelManagerImpl relManager = (RelManagerImpl) KurejavaOO.relManagers.get(name);
        if (relManager == null) {
            throw new RelManagerException("relManager with this name doesn't exist");
        }
        return relManager;
    }

    /**
     * Returns the map's live values view, not a copy, so later registrations and removals show
     * through; HomeImpl.deleteAllRelManager copies it to an array before deleting.
     */
    protected static Collection getAllRelManagers() throws NotInitializedException {
        if (KurejavaOO.init == false) {
            throw new NotInitializedException("Kurejava not initialized");
        }
        return KurejavaOO.relManagers.values();
    }
}
