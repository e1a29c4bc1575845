/*
 * Builds an Iterator from one computeNext method. A null from computeNext marks the end.
 */
package memento;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public abstract class LookaheadIterator<T> implements Iterator<T> {
    // null while the next element has not been computed yet
    AtomicReference<T> cache = null;

    /**
     * The AtomicReference may hold null, so a computed end-of-data is told apart from "not yet
     * computed" and computeNext is not called again.
     */
    private T peek() {
        if (cache == null) {
            cache = new AtomicReference<T>(computeNext());
        }
        return cache.get();
    }

    protected abstract T computeNext();

    @Override
    public boolean hasNext() {
        return peek() != null;
    }

    @Override
    public T next() {
        T next = peek();
        // Clearing the cache makes the next peek compute a fresh element. Once the data is
        // exhausted, next returns null.
        cache = null;
        return next;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
