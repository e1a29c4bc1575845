package memento;

/**
 * A set of words
 */
public interface TermSource<T extends Term> extends Iterable<T> {
}
