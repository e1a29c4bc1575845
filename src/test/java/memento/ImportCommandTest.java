/*
 * Runs import end to end and checks the cards, pages and config rows in the SQLite file. The first
 * test builds a new file from a text and an XDXF dictionary with transcriptions and sounds. The
 * second updates an existing file whose cards were changed as the application would change them.
 */
package memento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ImportCommandTest extends CommandTestSupport {

    @Test
    public void importCreatesCardsWithQuestionTranslationAndSoundPages() throws Exception {
        // The BOM is stripped and the blank line dropped. "Dog" and "  dog  " both become key dog,
        // while the question keeps the first spelling, "Dog". bird has no article in either
        // dictionary, which gives the one skipped card.
        File words = write("words.txt", "\uFEFFcat", "Dog", "", "  dog  ", "bird");
        File text = write("dict.txt", "ARTICLE: cat", "TRANSCRIPTION: kat", "TRANSLATION: кошка",
                "ARTICLE: dog", "TRANSLATION: собака");
        // The XDXF headword "Cat" still matches the word cat.
        File xdxf = write("dict.xdxf", "<xdxf><ar><k>Cat</k><tr>kæt</tr>кот <i>m</i></ar>",
                "<ar><k>dog</k><tr>dɒg</tr>пёс</ar></xdxf>");
        // The sound file Cat.wav is matched to cat. Its bytes become cat's "s" page, ending with
        // the line separator that write adds.
        write("sounds/Cat.wav", "RIFF");
        File cards = new File(folder.getRoot(), "cards.mc");

        // -t1 and -t2 fill pages 2 and 3. -ts lists the transcription sources in order of
        // preference. -s1 is the sound folder used for page 1.
        String out = run("import", words, cards, "-a", "en-US", "-t1", text, "-t2", xdxf,
                "-ts", text + "," + xdxf, "-s1", new File(folder.getRoot(), "sounds"));

        assertEquals(Arrays.asList("cat|a", "dog|a"), query(cards, "select key, status from cards order by rowid"));
        // The text dictionary, given first, gives cat's transcription; dog's comes from XDXF.
        assertEquals(Arrays.asList(
                "cat|1|q|<b>Cat</b><br>\n<small><font color='transcription'>[kat]</font></small>",
                "cat|1|s|RIFF\n",
                "cat|2|a|кошка",
                "cat|3|a|кот <i>m</i>",
                "dog|1|q|<b>Dog</b><br>\n<small><font color='transcription'>[dɒg]</font></small>",
                "dog|2|a|собака",
                "dog|3|a|пёс"),
                query(cards, "select key, page, type, cast(content as text) from pages order by key, page, type"));
        // The accent given with -a is stored in the config table.
        assertEquals(Arrays.asList("en-US"), query(cards, "select value from config where name = 'accent'"));
        assertTrue(out, out.contains("File cards.mc has been successfully created. 1 cards have been skipped"));
    }

    @Test
    public void importUpdatesAnExistingCardsFile() throws Exception {
        File cards = new File(folder.getRoot(), "cards.mc");
        run("import", write("words.txt", "cat", "fish", "dog"), cards, "-a", "en-US",
                "-t", write("old.txt", "ARTICLE: cat", "TRANSLATION: old", "ARTICLE: fish", "TRANSLATION: old",
                        "ARTICLE: dog", "TRANSLATION: old"));
        // The application removes dog and keeps two cards on top.
        execute(cards, "update cards set status = 'd' where key = 'dog'");
        execute(cards, "update config set value = 2 where name = 'topItem'");
        File words = write("words2.txt", "cat", "new", "fish", "dog");
        File dictionary = write("new.txt", "ARTICLE: cat", "TRANSLATION: кот", "ARTICLE: new", "TRANSLATION: новый",
                "ARTICLE: fish", "TRANSLATION: рыба", "ARTICLE: dog", "TRANSLATION: пёс");

        // No -a is given: an existing cards file keeps its stored accent.
        String out = run("import", words, cards, "-t", dictionary);

        assertTrue(out, out.contains("Removing old data ... OK"));
        // new is inserted where it falls in the words list. dog keeps its removed status 'd'.
        assertEquals(Arrays.asList("cat|a", "new|a", "fish|a", "dog|d"),
                query(cards, "select key, status from cards order by rowid"));
        // The translations are replaced, and the removed dog gets no answer page.
        assertEquals(Arrays.asList("cat|кот", "fish|рыба", "new|новый"),
                query(cards, "select key, content from pages where type = 'a' order by key"));
        // Of the old top cards, cat and fish, only cat still leads the new order.
        assertEquals(Arrays.asList("1"), query(cards, "select value from config where name = 'topItem'"));

        // With -r the removed dog becomes active again and is given its pages.
        run("import", words, cards, "-t", dictionary, "-r");

        assertEquals(Arrays.asList("cat|a", "new|a", "fish|a", "dog|a"),
                query(cards, "select key, status from cards order by rowid"));
        assertEquals(Arrays.asList("dog|пёс"), query(cards, "select key, content from pages where type = 'a' and key = 'dog'"));
    }
}
