package de.ixlara.kurejava;

import java.io.File;
import java.io.PrintStream;

/**
 * <p>
 * Native functions of the kurejava library. As user of the Java bindings you
 * don't need access to this class. All operations are managed by
 * {@code KurejavaOO}.
 * </p>
 */
class Kurejava {
    /**
     * Java-side logging switch. It is separate from the native debug mode set by
     * setDebug(boolean).
     */
    static boolean debug = false;
    /**
     * Standard output until Context.setDebugLogFile replaces it.
     */
    private static PrintStream lognative = System.out;

    static void setLogPrintStream(PrintStream ps) {
        // A log file set before is closed; standard output stays open.
        if (Kurejava.lognative != System.out) {
            Kurejava.lognative.close();
        }
        Kurejava.lognative = ps;
    }

    /* Library files */
    static void loadLibrary(File library) {
        // System.load needs an absolute path. A relative File is resolved against the working
        // directory.
        System.load(library.getAbsolutePath());
    }

    static void loadLibrary(String libraryname) {
        // Takes a base name, which the JVM maps to the platform file name and searches on
        // java.library.path.
        System.loadLibrary(libraryname);
    }

    /**
     * Writes cmd only when debug is set and type is "print". Other types are dropped silently.
     */
    private static void command(String type, Object cmd) {
        if (Kurejava.debug == true) {
            if (type.equals("print")) {
                Kurejava.lognative.print(cmd);
            }
        }
    }

    /**
     * Same logging as command, but the acknowledgment is always 0.
     */
    private static int commandAndAcknowledge(String type, Object cmd) {
        if (Kurejava.debug == true) {
            if (type.equals("print")) {
                Kurejava.lognative.print(cmd);
            }
        }

        return 0;
    }

    /* Functions */
    /* ***************************************************************
     * Bring the native library from an undefined or quit status into
     * an initial defined status.
     * ***************************************************************/
    protected native static void init();


    /* ***************************************************************
     * Bring the native library into an undefined or quit status.
     * ***************************************************************/
    protected native static void quit();


    /* *******************************************************************
     * Sets the native debug mode to either on or off.
     * ****************************************************************/
    protected native static void setDebug(boolean value);


    /*
     * ***************************************************************
     * Initializes memory and static Data for a relation manager
     * ***************************************************************/
    protected native static byte[] initRelManager();


    /*
     * ***************************************************************
     * Function to Quit a relationManager.
     * ***************************************************************/
    protected native static void quitRelManager(byte[] relManagerAdr);


    /* *******************************************************************
     * Define a relation in context of the given relation manager, that
     * has a height of "rows" and a width of "columns"
     * ****************************************************************** */
    protected native static byte[] relationNew(byte[] relManagerAdr, String name, int rows, int columns);


    /* ***************************************************************
     * Check whether a relation exists in the relation-store
     * ***************************************************************/
    protected native static int relationExists(byte[] relManagerAdr, String name);


    /* ***************************************************************
     * Get a relation by its name.
     * ****************************************************************/
    protected native static byte[] relationGet(byte[] relManagerAdr, String name);


    /* ***************************************************************
     * Erase the given relation from the relation-store.
     * ****************************************************************/
    protected native static int relationDelete(byte[] relManagerAdr, byte[] relationAdr);


    /* *******************************************************************
     * Get the width (number of columns) of the given relation
     * ******************************************************************/
    protected native static int relationGetWidth(byte[] relManagerAdr, byte[] relationAdr);


    /* *******************************************************************
     * Get the hight (number of rows) of the given relation
     * ******************************************************************/
    protected native static int relationGetHeight(byte[] relManagerAdr, byte[] relationAdr);


    /* *******************************************************************
     * Get the number of true entries on the given relation
     * ******************************************************************/
    protected native static int relationGetNumberOfEntries(byte[] relManagerAdr, byte[] relationAdr);


    /* *******************************************************************
     * Sets a bit on the given relation, with the given rowIndex and the
     * given colIndex.
     * ****************************************************************/
    protected native static int relationSetBit(byte[] relManagerAdr, byte[] relationAdr, int row, int column);


    /* *******************************************************************
     * Queries the bit on the given row and column (rowIndex, colIndex)
     * on the given relation.
     * ******************************************************************/
    protected native static int relationGetBit(byte[] relManagerAdr, byte[] relationAdr, int row, int column);


    /* *******************************************************************
     * Clears the bit at the given row and column (rowIndex, colIndex)
     * on the given relation
     * ****************************************************************/
    protected native static int relationClearBit(byte[] relManagerAdr, byte[] relationAdr, int row, int column);


    /**
     * Success codes differ per call. functionNew, evaluateTerm and relationSetBit return 1.
     * programNew, programFileRead, relationDelete and relationClearBit return 0. relationGetBit
     * returns 0 or 1 as the bit value.
     */
    protected native static int functionNew(byte[] relManagerAdr, String functionDefinition);


    /**
     * Returns 0 on success, unlike functionNew.
     */
    protected native static int programNew(byte[] relManagerAdr, String programString);


    protected native static int programFileRead(byte[] relManagerAdr, String programFileName);


    /**
     * On success, returns 1 and stores the result under returnRelationName, to be fetched with
     * relationGet.
     */
    protected native static int evaluateTerm(byte[] relManagerAdr, String term, String returnRelationName);
}
