/*
 * Runs TestApplication's main with the library path passed through the kurejava.library system
 * property and standard output captured, then checks fragments of the printed matrices and the
 * closing lines.
 */
package de.ixlara.kurejava;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class TestApplicationTest {

    @Test
    public void runsItsScenario() throws Exception {
        System.setProperty("kurejava.library", ManagerFixture.LIBRARY.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            TestApplication.main(new String[0]);
        } finally {
            // Restores the real System.out even if main throws, so later tests still print
            // normally.
            System.setOut(stdout);
        }

        String text = out.toString();
        assertTrue(text, text.contains("0 0 0 \n0 0 0 \n0 1 0 \n\n0 \n\n"
                + "0 1 0 1 0 1 0 1 \n0 0 1 1 0 0 1 1 \n0 0 0 0 1 1 1 1 \n\nend\n"));
        assertTrue(text, text.contains("1 0 \n0 1 \n"));
        // endsWith requires the object query and the deletion message to be the last output.
        assertTrue(text, text.endsWith("row object r1 is related to:\nc1\n\nrelObj deleted\n"));
    }
}
