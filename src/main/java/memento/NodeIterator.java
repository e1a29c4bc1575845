package memento;

class NodeIterator extends LookaheadIterator<XmlNode> {
  final XmlReader outer;

  /**
   * All iterators share the outer reader, so articles are consumed only once across them.
   */
  NodeIterator(XmlReader outer_) {
    super();
    outer = outer_;
  }

  @Override
  protected XmlNode computeNext() {
    return outer.readNode();
  }
}
