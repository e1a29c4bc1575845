package memento;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.DTD;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;

// Presumes the XML encoding is UTF-8; ignores any declared encoding.
// path must be absolute within the document, e.g. the path of <record> would be
// "/dictionary/body/record".
public class XmlReader implements Iterable<XmlNode> {
  // Allow arbitrarily long XML entities.
  static {
    // This is set in a static block placed before FACTORY so that it is in effect when the factory
    // is created.
    System.setProperty("jdk.xml.totalEntitySizeLimit", "0");
  }
  private static final XMLInputFactory FACTORY = createFactory();

  private static XMLInputFactory createFactory() {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // External entities are disabled, and any resource the parser asks the resolver for is read as
    // empty input.
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    factory.setXMLResolver(new XMLResolver() {
      @Override
      public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace) {
        return new ByteArrayInputStream(new byte[0]);
      }
    });
    return factory;
  }

  private final XMLEventReader reader;

  private final String rootPath;
  /**
   * The open element tags joined by slashes, for example "/xdxf/ar/k" while inside a key; it
   * tracks elements outside rootPath too.
   */
  private String currentPath;
  /**
   * The innermost open node being built inside rootPath; null between articles.
   */
  private XmlNode currentNode;

  public XmlReader(InputStream stream, String path) throws XMLStreamException {
    try {
      // BOMInputStream drops a leading UTF-8 byte order mark so it is not passed to the parser as
      // content.
      BOMInputStream bomIn = new BOMInputStream(stream);
      InputStreamReader in = new InputStreamReader(bomIn, "utf-8");
      reader = FACTORY.createXMLEventReader(in);
      currentPath = "";
      currentNode = null;
      rootPath = path; 
    } catch (UnsupportedEncodingException e) {
      // utf-8 encoding must be supported by Java
      throw new IllegalStateException(e);
    }
  }

  boolean isInRoot() {
    // This is a prefix test, so with "/xdxf/ar" both "/xdxf/ar" and "/xdxf/ar/k" are inside and
    // "/xdxf" is not.
    return currentPath.startsWith(rootPath);
  }

  // If the next node only contains whitespace and pre-amble, returns null.
  XmlNode readNode() {
    // Reads events until the first element at rootPath ends, keeping the reader position between
    // calls. An ar start builds a root node, a k inside it becomes its child, closing k steps back
    // to ar, and closing ar returns it.
    try {
      XmlNode article = null;
      while (reader.hasNext() && article == null) {
        XMLEvent event = reader.nextEvent();
        if (event.isStartElement()) {
          String tag = event.asStartElement().getName().getLocalPart();
          currentPath += "/" + tag;

          if (isInRoot()) {
            currentNode = new XmlNode(tag, currentNode);
            
            Iterator<Attribute> attributes = event.asStartElement().getAttributes();
            while (attributes.hasNext()) {
              Attribute attribute = attributes.next();
              currentNode.setAttribute(attribute.getName().getLocalPart(), attribute.getValue());
            }
          }
        } else if (event.isCharacters()) {
          if (isInRoot()) {
            String data = event.asCharacters().getData();
            // Character events include the whitespace between elements, so indentation becomes
            // text children of the open node.
            currentNode.addChild(data);
          }
        } else if (event.isEndElement()) {
          if (currentNode != null) {
            // Only a node with no parent finishes an article; closing any nested node just moves
            // currentNode up one level.
            if (!currentNode.hasParent()) {
              article = currentNode;
            }
            currentNode = currentNode.getParent();
          }
          // The path is popped on every end tag, whether or not it lies inside rootPath.
          currentPath = StringUtils.substringBeforeLast(currentPath, "/");
        } else if (event.isStartDocument() || event.isEndDocument() || event instanceof DTD) {
          // Ignore
        } else {
          // Any other kind of event, such as an XML comment, throws IllegalStateException.
          throw new IllegalStateException(event.toString());
        }
      }
      return article;
    } catch (XMLStreamException e) {
      // Parser errors are rethrown unchecked, wrapping the cause, because readNode declares no
      // checked exceptions.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Iterator<XmlNode> iterator() {
    return new NodeIterator(this);
  }

  public void close() throws XMLStreamException {
    reader.close();
  }
}
