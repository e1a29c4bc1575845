/*
 * Mutable holder for one headword, its transcriptions and its definition nodes; both lists start
 * empty.
 */
package memento;

import java.util.ArrayList;
import java.util.List;

public class DictionaryEntry {
  public String headword;
  public List<String> transcriptions = new ArrayList<>();
  public List<XmlNode> definitions = new ArrayList<>();
}
