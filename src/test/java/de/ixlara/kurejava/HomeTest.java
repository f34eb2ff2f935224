/*
 * Exercises Home's rel manager registry on top of the fixture's manager "m": creating, looking up,
 * deleting by object or by name, and clearing all, then checks that a deleted manager handle stays
 * unusable after its name is reused.
 */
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
        // Three, because the fixture's "m" counts along with "a" and "b".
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
        // Only "m" is left, so the iterator's first element must be it.
        assertSame(m, home.getAllRelManagers().iterator().next());

        // This also removes the fixture's "m"; the fixture's quit still runs afterwards.
        home.deleteAllRelManager();
        assertTrue(home.getAllRelManagers().isEmpty());
    }

    @Test
    public void deletedRelManagerStaysDeleted() throws Exception {
        RelManager old = home.createRelManager("a");
        home.deleteRelManager(old);
        RelManager a = home.createRelManager("a");

        // The old handle must stay dead even though a new manager now holds the same name:
        // deleting it again, reading its name or printing it all throw.
        try {
            home.deleteRelManager(old);
            fail("deleted twice");
        } catch (RuntimeException expected) {
        }
        try {
            old.getName();
            fail("name of a deleted manager");
        } catch (RuntimeException expected) {
        }
        try {
            old.toString();
            fail("toString of a deleted manager");
        } catch (RuntimeException expected) {
        }
        assertSame(a, home.getRelManager("a"));
        assertEquals(2, a.createRelation("x", 2, 1).getWidth());
    }
}
