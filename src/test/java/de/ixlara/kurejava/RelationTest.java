/*
 * Tests relations inside the fixture's manager "m": name limits and lookup, cell access by 1-based
 * row and column, printing, and the optional row and column objects that let cells be addressed by
 * object instead of index. Rows run up to the height and columns up to the width.
 */
package de.ixlara.kurejava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class RelationTest extends ManagerFixture {

    @Test
    public void relationsOfAManager() throws Exception {
        Relation x = m.createRelation("x", 4, 3);
        // A 16-character name is accepted; one more character, as below, raises RelationException.
        m.createRelation("abcdefghijklmnop", 1, 1);
        assertSame(x, m.getRelation("x"));
        assertTrue(m.containsRelation("x"));
        assertEquals(2, m.getAllRelations().size());
        // toString reports the manager name and its relation count.
        assertEquals("RelManager: m with 2 Relation entries", m.toString());
        try {
            m.createRelation("abcdefghijklmnopq", 1, 1);
            fail("name over 16 characters");
        } catch (RelationException expected) {
        }

        m.deleteRelation("x");
        // Deletion works by name and by relation object alike.
        m.deleteRelation(m.getRelation("abcdefghijklmnop"));
        assertFalse(m.containsRelation("x"));
        assertTrue(m.getAllRelations().isEmpty());
        try {
            m.getRelation("x");
            fail("deleted relation");
        } catch (RelationException expected) {
        }
    }

    @Test
    public void contents() throws Exception {
        // Cells are row, column pairs: (3,4), (1,1) and (2,2) are set on a relation 4 wide and 3
        // high, then the next two lines clear (1,1) and (2,2), leaving the single entry at row 3,
        // column 4.
        Relation r = relation("r", 4, 3, 3, 4, 1, 1, 2, 2);
        r.clearBit(1, 1);
        r.setBit(2, 2, false);
        assertEquals(4, r.getWidth());
        assertEquals(3, r.getHeight());
        assertEquals(1, r.getNumberOfEntries());
        assertTrue(r.getBit(3, 4));
        assertFalse(r.getBit(1, 1));
        // The matrix prints one line per row with a space after each cell, so that one entry is
        // the last cell of the third line.
        assertEquals("0 0 0 0 \n0 0 0 0 \n0 0 0 1 \n", r.getMatrixString());
        assertEquals("Relation: r width  = 4 height = 3 entries = 1 from RelManager m", r.toString());
        assertFalse(r.isTrue());
        assertTrue(r.isFalse());
        Relation full = relation("full", 1, 1, 1, 1);
        assertTrue(full.isTrue());
        assertFalse(full.isFalse());
        try {
            // Row 4 lies past the height of 3.
            r.getBit(4, 1);
            fail("row outside");
        } catch (RelationException expected) {
        }
    }

    @Test
    public void cellsOutsideAndDuplicates() throws Exception {
        Relation r = relation("r", 4, 3);
        try {
            // Column 5 is past the width of 4, and row 0 below comes before the first row, so
            // indices start at 1.
            r.setBit(1, 5, true);
            fail("set outside");
        } catch (RelationException expected) {
        }
        try {
            r.clearBit(0, 1);
            fail("clear outside");
        } catch (RelationException expected) {
        }
        try {
            // Reusing the name "r" inside the same manager is rejected.
            m.createRelation("r", 1, 1);
            fail("duplicate name");
        } catch (RelationException expected) {
        }
    }

    @Test
    public void objects() throws Exception {
        Relation r = relation("r", 2, 3);
        // Row objects map in order to rows 1 to 3 and column objects to columns 1 and 2, so "r3",
        // "c1" names cell (3,1).
        r.setObjects(new Object[] {"r1", "r2", "r3"}, new Object[] {"c1", "c2"});
        r.setBit("r3", "c1", true);
        r.setBit("r3", "c2", true);
        r.setBit("r1", "c2", true);
        // After these steps only (3,1) and (1,2) are set, giving the matrix below.
        r.clearBit("r3", "c2");
        assertTrue(r.getBit("r3", "c1"));
        assertFalse(r.getBit("r3", "c2"));
        assertEquals("0 1 \n0 0 \n1 0 \n", r.getMatrixString());
        // Row r3 has only c1 set, and column c2 has only r1 set.
        assertEquals(Arrays.asList("c1"), r.getRelatedColumnObjects("r3"));
        assertEquals(Arrays.asList("r1"), r.getRelatedRowObjects("c2"));
        try {
            // Two row objects do not match the height of 3.
            r.setObjects(new Object[] {"r1", "r2"}, new Object[] {"c1", "c2"});
            fail("wrong length");
        } catch (RelationException expected) {
        }
    }

    @Test
    public void objectErrors() throws Exception {
        Relation r = relation("r", 2, 2);
        try {
            // Object addressing needs setObjects to have been called first.
            r.getBit("r1", "c1");
            fail("no objects set");
        } catch (RelationException expected) {
        }
        try {
            // Objects must be distinct within the rows, and within the columns.
            r.setObjects(new Object[] {"r1", "r1"}, new Object[] {"c1", "c2"});
            fail("duplicate row object");
        } catch (RelationException expected) {
        }
        try {
            r.setObjects(new Object[] {"r1", "r2"}, new Object[] {"c1", "c1"});
            fail("duplicate column object");
        } catch (RelationException expected) {
        }
        r.setObjects(new Object[] {"r1", "r2"}, new Object[] {"c1", "c2"});
        try {
            r.setBit("r1", "c3", true);
            fail("unknown column object");
        } catch (RelationException expected) {
        }
        try {
            // An object not given to setObjects is rejected here as in setBit.
            r.getRelatedColumnObjects("r3");
            fail("unknown row object");
        } catch (RelationException expected) {
        }
    }
}
