/*
 * Turns an ArticleReader into an Iterator. Reading stops at the first null article.
 */
package memento;

class DictionaryArticleIterator extends LookaheadIterator<Article> {
    final ArticleReader reader;

    DictionaryArticleIterator(ArticleReader reader) {
        this.reader = reader;
    }

    @Override
    protected Article computeNext() {
        return reader.readArticle();
    }
}
