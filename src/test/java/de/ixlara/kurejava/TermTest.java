/*
 * Evaluates terms over relations, user functions and programs in manager "m" against three 2x2
 * relations made before each test. Results are compared through getMatrixString, one line per row.
 * Bad definitions and bad terms must raise their exceptions without leaving anything behind.
 */
package de.ixlara.kurejava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TermTest extends ManagerFixture {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void relations() throws Exception {
        // a holds (1,2); b holds (2,1) and (2,2); c holds (1,2) and (2,1). The traces below use
        // these cells.
        relation("a", 2, 2, 1, 2);
        relation("b", 2, 2, 2, 1, 2, 2);
        relation("c", 2, 2, 1, 2, 2, 1);
    }

    /**
     * Evaluates the term into a result named "t" and passes only if TermException is thrown.
     */
    private void assertTermFails(String term) throws Exception {
        try {
            m.evaluateTerm(term, "t");
            fail(term);
        } catch (TermException expected) {
        }
    }

    @Test
    public void debugLog() throws Exception {
        File log = tmp.newFile("native.log");
        Context.setDebugLogFile(log);
        // With debug on, the failed term's error text lands in the log file; after switching it
        // off, the second failure must write nothing there.
        Context.setDebug(true);
        assertTermFails("missing^");
        Context.setDebug(false);
        assertTermFails("other^");

        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("unknown relation missing"));
        assertTrue(text, !text.contains("other"));
    }

    @Test
    public void functions() throws Exception {
        m.createFunction("both(X, Y) = X & Y^ | I(X) * Y");
        assertEquals(Arrays.asList("both(X, Y) = X & Y^ | I(X) * Y"), m.getAllFunctions());
        // a & b^ leaves only (1,2), I(a) * b is b itself, and their union is (1,2), (2,1) and
        // (2,2).
        assertEquals("0 1 \n1 1 \n", m.evaluateTerm("both(a, b)", "r").getMatrixString());
        try {
            m.createFunction("f(X) = X &");
            fail("rejected definition");
        } catch (FunctionException expected) {
        }
    }

    @Test
    public void programs() throws Exception {
        m.createProgram("sq(R)\n  DECL X, Y\n  BEG X = R * R;\n      Y = X | R;\n      RETURN Y\n  END.");
        // The folder name has a space, so the file URL carries an escaped space that loadProgram
        // must cope with.
        File file = new File(tmp.newFolder("my programs"), "neg.prog");
        Files.write(file.toPath(), "neg(R) BEG RETURN -R END.".getBytes());
        m.loadProgram(file.toURI().toURL());

        // In sq(c), c * c moves c's two cells onto the diagonal, and the union with c fills all
        // four cells; neg(a) is the complement of a's single cell (1,2).
        assertEquals("1 1 \n1 1 \n", m.evaluateTerm("sq(c)", "r").getMatrixString());
        assertEquals("1 0 \n1 1 \n", m.evaluateTerm("neg(a)", "r").getMatrixString());
        try {
            m.loadProgram(new File(tmp.getRoot(), "missing.prog").toURI().toURL());
            fail("missing file");
        } catch (ProgramException expected) {
        }
    }

    @Test
    public void definitionErrors() throws Exception {
        // Rejected in turn: no function name, no parameter list, and a 17-character name.
        for (String function : new String[] {"(X)=X", "fX=X", "abcdefghijklmnopq(X)=X"}) {
            try {
                m.createFunction(function);
                fail(function);
            } catch (FunctionException expected) {
            }
        }
        try {
            m.createProgram("p(R) BEG X = R; RETURN X END.");
            fail("undeclared variable");
        } catch (ProgramException expected) {
        }
        // The failed definitions left no function registered.
        assertTrue(m.getAllFunctions().isEmpty());
    }

    @Test
    public void terms() throws Exception {
        Relation u = m.createRelation("u", 1, 1);
        // a * b copies b's second row into row 1, giving (1,1) and (1,2); the identity adds (2,2).
        // The 1x1 relation u ends up holding this 2x2 result.
        m.evaluateTerm("I(a) | a * b", u);
        assertEquals("1 1 \n0 1 \n", u.getMatrixString());
        // Without a result name the new relation is called "result"; L(a) is all ones, so the
        // outcome is the complement of b, keeping row 1.
        Relation result = m.evaluateTerm("L(a) & -b");
        assertEquals("result", result.getName());
        assertEquals("1 1 \n0 0 \n", result.getMatrixString());
        // a^ holds only (2,1), which b's cell (2,2) reaches, so the new relation n gets exactly
        // the cell (2,1).
        assertEquals("0 0 \n1 0 \n", m.evaluateTerm("b * a^", "n").getMatrixString());
        assertEquals(1, m.getRelation("n").getNumberOfEntries());
        try {
            // A result relation owned by another manager is refused.
            m.evaluateTerm("a", home.createRelManager("o").createRelation("r", 1, 1));
            fail("result relation of another manager");
        } catch (TermException expected) {
        }
    }

    @Test
    public void termErrors() throws Exception {
        m.createRelation("col", 1, 3);
        m.createFunction("f(X, Y) = X | Y");
        // Union needs equal sizes (2x2 against 1 wide and 3 high), and the product needs a's width
        // of 2 to match col's height of 3.
        assertTermFails("a | col");
        assertTermFails("a * col");
        assertTermFails("a |");
        assertTermFails("(a");
        assertTermFails("I(a, b)");
        assertTermFails("f(a)");
        assertTermFails("g(a)");
        // None of these failures created the result relation "t".
        assertFalse(m.containsRelation("t"));
    }

    @Test
    public void deletedRelationIsGone() throws Exception {
        Relation z = relation("z", 1, 1);
        m.deleteRelation("a");
        m.deleteRelation(z);
        assertTermFails("a^");
        assertTermFails("z");
        // A relation recreated under a deleted name starts empty, without the old cell (1,2).
        assertEquals(0, m.createRelation("a", 2, 2).getNumberOfEntries());
    }
}
