package memento;

public class TypedHeader {
    ArticleKind type;
    String text;

    protected TypedHeader() {
    }

    @Override
    public String toString() {
        // Renders as type-text, e.g. ARTICLE-cat; null fields print as null.
        return type + "-" + text;
    }
}
