package memento;

import java.util.Collection;
import java.util.Iterator;

class EntryIterator extends FlatMapIterator<XmlNode, DictionaryEntry> {
  final XdxfReader outer;

  /**
   * Each article is expanded through the reader's parseEntries, so an article without <k>
   * contributes no entries.
   */
  EntryIterator(XdxfReader outer_, Iterator<XmlNode> iterator) {
    super(iterator);
    outer = outer_;
  }

  @Override
  protected Collection<DictionaryEntry> expand(XmlNode element) {
    return outer.parseEntries(element);
  }

}
