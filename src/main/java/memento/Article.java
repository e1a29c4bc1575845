package memento;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Article extends Term {
    public List<String> transcriptions = new ArrayList<>();
    public List<String> definitions = new ArrayList<>();

    @Override
    public String toString() {
        // Prints e.g. "cat [kat]: feline,pet" for text cat, one transcription and two definitions.
        return String.format("%s [%s]: %s", this.text, StringUtils.join(this.transcriptions, ","), StringUtils.join(this.definitions, ","));
    }

    /**
     * The live list is returned, not a copy.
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
