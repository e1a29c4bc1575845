/*
 * A mutable XML element tree: each node has a tag, attributes in insertion order and an ordered
 * child list that mixes String text with nested XmlNode elements. Building a node with a parent
 * links it into that parent, so a reader that creates nodes as start tags arrive gets document
 * order for free. The query methods look only at direct children, and toString writes the tree
 * back out as escaped XML text.
 */
package memento;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class XmlNode {
  private final XmlNode parent;
  private final String tag;
  private Map<String, String> attributes = new LinkedHashMap<>();
  private List<Object> children = new ArrayList<>();

  /**
   * A non-null parent gets this node appended to its children right away; a null parent makes a
   * root.
   */
  public XmlNode(String name, XmlNode parent) {
    tag = name;
    this.parent = parent;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  public String getTag() {
    return tag;
  }

  public XmlNode getParent() {
    return parent;
  }

  public boolean hasParent() {
    return parent != null;
  }

  public void setAttribute(String key, String value) {
    attributes.put(key, value);
  }

  public String getAttribute(String key) {
    return attributes.get(key);
  }

  /**
   * Returns the internal list itself, so changes made by a caller alter this node.
   */
  public List<Object> getChildren() {
    return children;
  }

  /**
   * Checks direct children only, matching the tag exactly and keeping order; no match gives an
   * empty list.
   */
  public List<XmlNode> getChildrenByTag(String tag) {
    List<XmlNode> nodes = new ArrayList<>();
    for (Object child : children) {
      if (child instanceof XmlNode && ((XmlNode)child).tag.equals(tag)) {
        nodes.add((XmlNode)child);
      }
    }
    return nodes;
  }

  public boolean hasChildrenByTag(String tag) {
    return !getChildrenByTag(tag).isEmpty();
  }

  public List<String> getTextChildren() {
    List<String> textNodes = new ArrayList<>();
    for (Object child : children) {
      if (child instanceof String) {
        textNodes.add((String)child);
      }
    }
    return textNodes;
  }

  /**
   * Only String and XmlNode are accepted, which is the invariant that toString and getTextChildren
   * rely on; a node added here keeps its own parent field unchanged.
   */
  public void addChild(Object child) {
    if (child instanceof String || child instanceof XmlNode) {
      children.add(child);
    } else {
      throw new IllegalStateException();
    }
  }

  /**
   * Joins direct text children only; a node with text "a", a child holding "b", then text "c"
   * gives "ac".
   */
  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (String text : getTextChildren()) {
      sb.append(text);
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("<");
    sb.append(tag);
    for (Map.Entry<String, String> attr : attributes.entrySet()) {
      sb.append(String.format(" %s=\"%s\"", attr.getKey(), StringEscapeUtils.escapeXml10(attr.getValue())));
    }
    sb.append(">");
    for (Object child : children) {
      if (child instanceof String) {
        sb.append(StringEscapeUtils.escapeXml10((String)child));
      } else if (child instanceof XmlNode) {
        sb.append(child.toString());
      } else {
        throw new IllegalStateException();
      }
    }
    sb.append("</" + tag + ">");
    return sb.toString();
  }
}
