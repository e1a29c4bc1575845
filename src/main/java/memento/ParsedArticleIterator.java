/*
 * Maps each DictionaryEntry to exactly one ParsedArticle through the reader's toArticle, wrapping
 * the result in a one-element list for FlatMapIterator.
 */
package memento;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

class ParsedArticleIterator extends FlatMapIterator<DictionaryEntry, ParsedArticle> {
    final XdxfArticleReader reader;

    ParsedArticleIterator(XdxfArticleReader reader, Iterator<DictionaryEntry> iterator) {
        super(iterator);
        this.reader = reader;
    }

    @Override
    protected Collection<ParsedArticle> expand(DictionaryEntry next) {
        return Collections.singletonList(this.reader.toArticle(next));
    }
}
