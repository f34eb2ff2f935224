package de.ixlara.kurejava;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Static entry point. It loads and verifies the native library once, then starts the wrapper; Home
 * is only reachable after this.
 */
public class Context {

    private static boolean loadlibrary = false;

    private static boolean init = false;

    /**
     * Loads the native library with an absolute file path, checks if all native
     * functions are available and initializes the Kurejava wrapper.
     *
     * @param library absolute {@code File} for the library.
     *
     * @throws AlreadyInitializedException if Kurejava OO wrapper and native library are already
     *                 initilialized.
     *
     * @throws NotInitializedException if native library is not initilialized.
     */
    public static void init(File library) throws AlreadyInitializedException, NotInitializedException {
        // The library is loaded and probed only once per JVM. A later call skips straight to
        // wrapper initialization.
        if (!Context.loadlibrary) {
            Kurejava.loadLibrary(library); // throws UnsatisfiedLinkError

            // check if library supports all functions
            if (Context.checkLibrary()) {
                // Set only after every native probe call succeeded, so getHome refuses to hand out
                // a Home for a partially linked library.
                Context.loadlibrary = true;
            } else {
                throw new NotInitializedException("loaded native library does not supported needed functions");
            }
        }

        // init Kurejava OO wrapper
        if (!Context.init) {
            // KurejavaOO.init throws AlreadyInitializedException itself if the wrapper is already
            // running.
            KurejavaOO.init();
        } else {
            throw new AlreadyInitializedException("native library is already loaded");
        }
    }

    /**
     * Loads the native library with the base name, checks if all native
     * functions are available and initializes the Kurejava wrapper.
     *
     * @param libraryname library base name.
     *
     * @throws AlreadyInitializedException if Kurejava OO wrapper and native library are already
     *                 initilialized.
     *
     * @throws NotInitializedException if native library is not initilialized.
     */
    public static void init(String libraryname) throws AlreadyInitializedException, NotInitializedException {
        if (!Context.loadlibrary) {
            Kurejava.loadLibrary(libraryname); // throws UnsatisfiedLinkError

            // check if library supports all functions
            if (Context.checkLibrary()) {
                Context.loadlibrary = true;
            } else {
                throw new NotInitializedException("loaded native library does not supported needed functions");
            }
        }

        // init Kurejava OO wrapper
        if (!Context.init) {
            KurejavaOO.init();
        } else {
            throw new AlreadyInitializedException("native library is already loaded");
        }
    }

    // calls every native function once; a missing one fails with an Error
    private static boolean checkLibrary() {
        try {
            // The Java-side flag is saved and restored afterwards. The native debug mode is
            // switched off for the probe.
            boolean debug = Kurejava.debug;
            Kurejava.setDebug(false);

            // The probe runs its own native init/quit cycle, so the library is back in quit status
            // when KurejavaOO.init runs it again.
            Kurejava.init();
            byte[] relManager = Kurejava.initRelManager();

            // Relation
            Kurejava.relationNew(relManager, "relation", 3, 3);
            Kurejava.relationExists(relManager, "relation");
            byte[] relation = Kurejava.relationGet(relManager, "relation");

            // RelationData
            Kurejava.relationGetWidth(relManager, relation);
            Kurejava.relationGetHeight(relManager, relation);
            Kurejava.relationGetNumberOfEntries(relManager, relation);
            Kurejava.relationSetBit(relManager, relation, 1, 1);
            Kurejava.relationGetBit(relManager, relation, 1, 1);
            Kurejava.relationClearBit(relManager, relation, 1, 1);

            // Function
            Kurejava.functionNew(relManager, "function(R)=I(R)");

            // Program
            Kurejava.programNew(relManager, "");

            // Program File
            Kurejava.programFileRead(relManager, "filename.prog");

            // Evaluate Term
            Kurejava.evaluateTerm(relManager, "function(relation)", "result");

            // Return codes are ignored throughout. Only a thrown Exception or Error, such as
            // UnsatisfiedLinkError for an unbound native method, makes the check fail.
            Kurejava.relationDelete(relManager, relation);
            Kurejava.quitRelManager(relManager);
            Kurejava.quit();

            Kurejava.debug = debug;

            return true;
        } catch (Exception ex) {
            return false;
        } catch (Error ex) {
            return false;
        }
    }

    /**
     * Set the debug Logfile.
     *
     * @param file absolute {@code File} of of the log file.
     * @throws FileNotFoundException
     */
    public static void setDebugLogFile(File file) throws FileNotFoundException {
        // The stream replaces System.out for native logging. An existing file is truncated.
        Kurejava.setLogPrintStream(new PrintStream(new FileOutputStream(file)));
    }

    /**
     * Enable or disable debugging to the log file.
     *
     * @param debug true or false
     */
    public static void setDebug(boolean debug) {
        // Changes only the Java-side flag read by Kurejava's logging helpers. The native debug
        // mode is left as it is.
        Kurejava.debug = debug;
    }

    public static Home getHome() throws NotInitializedException {
        // Checks only that the library was loaded. Later Home calls throw NotInitializedException
        // if the wrapper is not running.
        if (Context.loadlibrary == false) {
            throw new NotInitializedException("native library not loaded, use init method first");
        }

        return HomeImpl.getHome();
    }

    /**
     * Brings the wrapper up if needed so quit can list and delete rel managers.
     * AlreadyInitializedException is ignored.
     */
    private static void checkInit() {
        if (KurejavaOO.isInitialized() == false) {
            try {
                KurejavaOO.init();
            } catch (AlreadyInitializedException ex) {
                // ignore
            }
        }
    }

    public static void quit() throws NotInitializedException {
        checkInit();
        // Rel managers are deleted while the wrapper is still initialized, because KurejavaOO.quit
        // only quits the library and drops the registry.
        getHome().deleteAllRelManager();

        KurejavaOO.quit();
    }
}
