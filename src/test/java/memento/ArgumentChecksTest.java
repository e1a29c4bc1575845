/*
 * Checks the exact error texts that import and export report for bad arguments. Each case parses
 * the arguments into a fresh command through failure and runs it without going through the
 * console.
 */
package memento;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ArgumentChecksTest extends CommandTestSupport {

    @Test
    public void importRejectsBadArguments() throws Exception {
        File words = write("words.txt", "cat");
        File cards = new File(folder.getRoot(), "cards.mc");

        // Only the words list is given, so the cards file argument is missing.
        assertEquals("2 parameters are required: the words list file and the cards file.",
                failure(new ImportCommand(), words));
        assertEquals("Cards file must have .mc extension",
                failure(new ImportCommand(), words, new File(folder.getRoot(), "cards.db")));
        // The missing-file case names the words list by its absolute path, with no space after the
        // colon.
        assertEquals("File not found:" + new File(folder.getRoot(), "none.txt").getAbsolutePath(),
                failure(new ImportCommand(), new File(folder.getRoot(), "none.txt"), cards));
        // "zz-QQ" fails the accent check even though every other argument is valid.
        assertEquals("Accent \"zz-QQ\" is not valid. Please check the IANA registry for language and country codes",
                failure(new ImportCommand(), words, cards, "-a", "zz-QQ"));
        // A new cards file with no -a is rejected. ImportCommandTest shows -a can be left out when
        // the cards file already exists.
        assertEquals("Please specify the Text-to-Speech accent (the -a parameter)",
                failure(new ImportCommand(), words, cards));
    }

    @Test
    public void importRejectsBadDictionaries() throws Exception {
        File words = write("words.txt", "cat");
        File cards = new File(folder.getRoot(), "cards.mc");

        // dict.csv exists and has content, so only its extension causes this failure.
        assertEquals("Unknown dictionary type. Dictionary file \"dict.csv must have extension .xdxf or .txt",
                failure(new ImportCommand(), words, cards, "-a", "en", "-t", write("dict.csv", "cat")));
        File missing = new File(folder.getRoot(), "missing.txt");
        // This text carries the reason in parentheses, unlike the words-list message, because it
        // goes through a different path.
        assertEquals("File not found: " + missing.getPath() + " (No such file or directory)",
                failure(new ImportCommand(), words, cards, "-a", "en", "-t", missing));
    }

    @Test
    public void exportRejectsBadArguments() throws Exception {
        File words = write("words.txt", "cat");
        File export = new File(folder.getRoot(), "export.txt");

        assertEquals("You cannot specify both parameters --all and --removed",
                failure(new ExportCommand(), importCards("cat"), export, "--all", "--removed"));
        // A file that is not a cards file fails in SQLite; the error code tag is dropped.
        assertEquals("File opened that is not a database file (file is not a database)", failure(new ExportCommand(), words, export));
    }
}
