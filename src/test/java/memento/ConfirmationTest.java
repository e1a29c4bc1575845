/*
 * Checks the yes/no questions that commands ask before replacing the export file or changing the
 * cards file. The replies are fed through System.in from a temporary file.
 */
package memento;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class ConfirmationTest extends CommandTestSupport {

    /**
     * Runs the program with the given replies on standard input.
     */
    private String answer(String replies, Object... args) throws IOException {
        InputStream console = System.in;
        // A file stream, like the real standard input, fails to read once it has been closed.
        InputStream input = new FileInputStream(write("replies.txt", replies));
        System.setIn(input);
        try {
            return run(args);
        } finally {
            // Standard input is restored before the reply file is closed, so a later test never
            // reads the closed stream.
            System.setIn(console);
            input.close();
        }
    }

    @Test
    public void exportAsksAgainUntilTheReplyIsYes() throws Exception {
        File cards = importCards("cat");
        File export = write("export.txt", "old");

        // "maybe" is not taken as an answer, so the question is asked again, and "yes" goes ahead
        // with the export.
        String out = answer("maybe\nyes", "export", cards, export);

        // Splitting on the question text gives one piece more than it has occurrences, as long as
        // output follows the last one.
        assertEquals(2, out.split("Do you want to replace existing file export.txt").length - 1);
        assertEquals(String.format("cat%n"), read(export));
    }

    @Test
    public void noLeavesTheFilesUnchanged() throws Exception {
        File cards = importCards("cat", "dog");
        File export = write("export.txt", "old");

        answer("no", "export", cards, export);
        // " N " counts as a no, so the surrounding spaces and upper case do not matter.
        answer(" N ", "remove", write("remove.txt", "cat"), cards);
        // End of input gives no reply, which counts as no.
        answer("", "retain", write("retain.txt", "cat"), cards);

        assertEquals(String.format("old%n"), read(export));
        // Both cards remain, so neither remove nor retain changed anything.
        assertEquals(Arrays.asList("cat", "dog"), query(cards, "select key from cards order by rowid"));
    }
}
