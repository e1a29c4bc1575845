/*
 * Checks which cards export writes to the text file, one key per line in card order, with each of
 * the three modes.
 */
package memento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExportCommandTest extends CommandTestSupport {

    @Test
    public void exportWritesActiveAllOrRemovedWords() throws Exception {
        File cards = importCards("cat", "dog", "fish");
        // Marking dog removed means the default export writes only cat and fish.
        execute(cards, "update cards set status = 'd' where key = 'dog'");
        File export = new File(folder.getRoot(), "export.txt");

        // -f is passed on every run because export.txt exists from the second run onward, and no
        // reply is fed to standard input.
        String out = run("export", cards, export, "-f");
        assertTrue(out, out.contains("2 articles have been exported into export.txt"));
        assertEquals(String.format("cat%nfish%n"), read(export));

        run("export", cards, export, "-f", "--all");
        assertEquals(String.format("cat%ndog%nfish%n"), read(export));

        run("export", cards, export, "-f", "--removed");
        assertEquals(String.format("dog%n"), read(export));
    }
}
