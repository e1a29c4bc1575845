package memento;

import java.util.ArrayList;
import java.util.List;

public class ParsedArticle extends Term {
    public List<String> keys = new ArrayList<>();
    public List<String> definitions = new ArrayList<>();

    /**
     * Same mapping as Article: keys are transcriptions, definitions are translations.
     */
    @Override
    public List<String> getTranscriptions() {
        return keys;
    }

    @Override
    public List<String> getTranslations() {
        return definitions;
    }

}
