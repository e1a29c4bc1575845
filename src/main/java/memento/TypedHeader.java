package memento;

public class TypedHeader {
    ArticleKind type;
    String title;

    protected TypedHeader(ArticleReader articleReader) {
    }

    @Override
    public String toString() {
        // Renders as type-title, e.g. ARTICLE-cat; null fields print as null.
        return type + "-" + title;
    }
}
