/*
 * Checks the Context lifecycle: getHome fails until init, a second init is refused while one is
 * active, and after quit a fresh init starts with no rel managers, so the "m" made during the
 * first run is gone.
 */
package de.ixlara.kurejava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ContextTest {

    @Test
    public void initGetHomeAndQuit() throws Exception {
        try {
            Context.getHome();
            fail("getHome before init");
        } catch (NotInitializedException expected) {
        }

        Context.init("kurejava");
        Context.getHome().createRelManager("m");
        // init accepts a plain string as well as a File, and either form is refused until quit is
        // called.
        try {
            Context.init(ManagerFixture.LIBRARY);
            fail("init while running");
        } catch (AlreadyInitializedException expected) {
        }
        Context.quit();

        Context.init(ManagerFixture.LIBRARY);
        Home home = Context.getHome();
        assertTrue(home.getAllRelManagers().isEmpty());
        assertEquals(1, home.createRelManager("m").createRelation("r", 1, 1).getWidth());
        Context.quit();
    }
}
