package de.ixlara.kurejava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HomeTest extends ManagerFixture {

    @Test
    public void relManagers() throws Exception {
        RelManager a = home.createRelManager("a");
        home.createRelManager("b");
        assertSame(a, home.getRelManager("a"));
        assertEquals(3, home.getAllRelManagers().size());
        try {
            home.createRelManager("a");
            fail("duplicate name");
        } catch (RelManagerException expected) {
        }

        home.deleteRelManager(a);
        home.deleteRelManager("b");
        try {
            home.getRelManager("b");
            fail("unknown name");
        } catch (RelManagerException expected) {
        }
        assertSame(m, home.getAllRelManagers().iterator().next());

        home.deleteAllRelManager();
        assertTrue(home.getAllRelManagers().isEmpty());
    }
}
