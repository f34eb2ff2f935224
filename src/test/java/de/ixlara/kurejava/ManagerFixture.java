package de.ixlara.kurejava;

import java.io.File;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the wrapper on the stand-in library built into target/ and gives each test a rel
 * manager "m"; Context.quit afterwards deletes it again.
 */
public abstract class ManagerFixture {
    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    static final File LIBRARY = new File("target/libkurejava.so");

    protected Home home;
    protected RelManager m;

    @Before
    public void start() throws Exception {
        Context.init(LIBRARY);
        home = Context.getHome();
        // Context.quit in stop deletes "m", so every test can create it again without a
        // duplicate-name error.
        m = home.createRelManager("m");
    }

    @After
    public void stop() throws Exception {
        Context.quit();
    }

    /** Creates a relation of the given size with the given cells (row, column pairs) set. */
    protected Relation relation(String name, int width, int height, int... cells) throws Exception {
        Relation r = m.createRelation(name, width, height);
        // cells is read in pairs; an odd length throws ArrayIndexOutOfBoundsException on the last
        // value.
        for (int i = 0; i < cells.length; i += 2) {
            r.setBit(cells[i], cells[i + 1], true);
        }
        return r;
    }
}
