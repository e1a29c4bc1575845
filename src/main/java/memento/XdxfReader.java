/*
 * Reads an XDXF document as a sequence of DictionaryEntry values. XmlReader collects each element
 * under /xdxf/ar as an XmlNode tree, and EntryIterator passes each tree to parseEntries, which
 * builds one entry for each headword in that article. close shuts the XmlReader, then the buffered
 * stream.
 */
package memento;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;

public class XdxfReader implements Closeable, Iterable<DictionaryEntry> {

  private InputStream stream;
  private XmlReader xmlReader;

  public XdxfReader(InputStream stream) throws XMLStreamException {
    // The given stream is wrapped in a 1000000-byte buffer, and close acts on this wrapper.
    this.stream = new BufferedInputStream(stream, 1000000);
    try {
      xmlReader = new XmlReader(this.stream, "/xdxf/ar");
    } catch (XMLStreamException e) {
      // No owner gets this reader to close it, so a malformed start closes the stream here.
      IOUtils.closeQuietly(this.stream);
      throw e;
    }
  }

  public XdxfReader(File file) throws FileNotFoundException, XMLStreamException {
    this(new FileInputStream(file));
  }

  @Override
  public Iterator<DictionaryEntry> iterator() {
    return new EntryIterator(this, xmlReader.iterator());
  }

  private boolean isEmptyDefinition(XmlNode definition) {
    // Serializes the node, strips plain opening and closing def tags and tests what is left. A def
    // holding only whitespace counts as empty, but one holding any child element does not, because
    // that child's tags remain.
    return definition.toString().replaceAll("\\<\\/?def\\>", "").trim().isEmpty();
  }

  /**
   * Produces one entry per <k> child, so an article without <k> yields none. Every entry gets the
   * same transcriptions and definitions.
   */
  Collection<DictionaryEntry> parseEntries(XmlNode article) {
    List<DictionaryEntry> entries = new ArrayList<>();
    for (XmlNode key : article.getChildrenByTag("k")) {
      DictionaryEntry entry = new DictionaryEntry();
      // Only direct text of the key counts, trimmed; text inside child elements of the key is left
      // out.
      entry.headword = key.getText().trim();
      for (XmlNode transcription : article.getChildrenByTag("tr")) {
        String text = transcription.getText().trim();
        // Blank transcriptions are skipped, so an empty tr element adds nothing.
        if (!text.isEmpty()) {
          entry.transcriptions.add(text);
        }
      }

      if (article.hasChildrenByTag("def")) {
        for (XmlNode definition : article.getChildrenByTag("def")) {
          if (!isEmptyDefinition(definition)) {
            entry.definitions.add(definition);
          }
        }
      } else {
        // Without def children, the article's text and every child element other than tr and k are
        // gathered into a new parentless def node; the gathered nodes still name the article as
        // their parent.
        XmlNode definition = new XmlNode("def", null);
        for (Object child : article.getChildren()) {
          if (child instanceof String) {
            definition.addChild(child);
          } else if (child instanceof XmlNode) {
            if (!Arrays.asList("tr", "k").contains(((XmlNode)child).getTag())) {
              definition.addChild(child);
            }
          } else {
            throw new IllegalStateException();
          }
        }
        if (!isEmptyDefinition(definition)) {
          entry.definitions.add(definition);
        }
      }
      entries.add(entry);
    }

    return entries;
  }

  @Override
  public void close() {
    // Both closes are attempted even if the first fails; failures are printed to stderr and not
    // rethrown.
    try {
      xmlReader.close();
    } catch (XMLStreamException e) {
      System.err.println(e.getMessage());
    }
    try {
      stream.close();
    } catch (IOException e) {
      System.err.println(e.getMessage());
    }
  }
}
