/*
 * Gives FlatMapIterator an expand step that maps each article node to the entries that the owning
 * XdxfReader parses from it.
 */
package memento;

import java.util.Collection;
import java.util.Iterator;

class EntryIterator extends FlatMapIterator<XmlNode, DictionaryEntry> {
  final XdxfReader reader;

  EntryIterator(XdxfReader reader, Iterator<XmlNode> iterator) {
    super(iterator);
    this.reader = reader;
  }

  @Override
  protected Collection<DictionaryEntry> expand(XmlNode element) {
    return reader.parseEntries(element);
  }

}
