package memento;

import java.util.List;

/**
 * A word to be added to a dictionary
 */
public abstract class Term {
    public String text = "";

    /**
     * The text is lower-cased in the default locale, then trimmed, so " Apple " becomes "apple".
     */
    public String normalizedText() {
        return text.toLowerCase().trim();
    }

    public abstract List<String> getTranscriptions();

    public abstract List<String> getTranslations();
}
