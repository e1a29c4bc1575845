package memento;

class NodeIterator extends LookaheadIterator<XmlNode> {
  final XmlReader reader;

  /**
   * All iterators share one XmlReader, so articles are consumed only once across them.
   */
  NodeIterator(XmlReader reader) {
    this.reader = reader;
  }

  @Override
  protected XmlNode computeNext() {
    return reader.readNode();
  }
}
