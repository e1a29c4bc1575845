package memento;

/**
 * A null from readArticle ends the iteration; see LookaheadIterator.
 */
class DictionaryArticleIterator extends LookaheadIterator<Article> {
    final ArticleReader dictionary;

    DictionaryArticleIterator(ArticleReader dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    protected Article computeNext() {
        return dictionary.readArticle();
    }
}
