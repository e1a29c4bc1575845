/*
 * Checks remove, which deletes the listed cards, and retain, which deletes every active card not
 * listed. Both run with -f so no question is asked.
 */
package memento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class RemoveRetainCommandTest extends CommandTestSupport {

    @Test
    public void removeDeletesTheListedCardsAndTheirPages() throws Exception {
        File cards = importCards("cat", "dog", "fish");

        // "DOG" matches dog regardless of case. owl matches no card and is not counted.
        String out = run("remove", write("remove.txt", "DOG", "owl"), cards, "-f");

        assertTrue(out, out.contains("1 cards have been removed from cards.mc"));
        assertEquals(Arrays.asList("cat", "fish"), query(cards, "select key from cards order by rowid"));
        // The removed card's pages are deleted with it.
        assertEquals(Arrays.asList("cat", "fish"), query(cards, "select distinct key from pages order by key"));
    }

    @Test
    public void retainDeletesEveryActiveCardNotListed() throws Exception {
        File cards = importCards("cat", "dog", "fish", "bird");
        execute(cards, "update cards set status = 'd' where key = 'bird'");

        // "Cat" keeps cat. dog and fish are deleted, which makes the 2 counted below.
        String out = run("retain", write("keep.txt", "Cat"), cards, "-f");

        // A card removed in the application is not an active card, so it stays and is not counted.
        assertTrue(out, out.contains("2 cards have been removed from cards.mc"));
        assertEquals(Arrays.asList("cat|a", "bird|d"), query(cards, "select key, status from cards order by rowid"));
    }
}
