/*
 * A parsed article that keeps transcriptions and definitions in public lists. The Term getters
 * return these same lists, not copies.
 */
package memento;

import java.util.ArrayList;
import java.util.List;

public class ParsedArticle extends Term {
    public List<String> transcriptions = new ArrayList<>();
    public List<String> definitions = new ArrayList<>();

    /**
     * Same mapping as Article: definitions are translations.
     */
    @Override
    public List<String> getTranscriptions() {
        return transcriptions;
    }

    @Override
    public List<String> getTranslations() {
        return definitions;
    }

}
