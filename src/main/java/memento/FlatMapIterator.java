/*
 * Flattens an iterator by expanding each source element into a collection and handing out the
 * results one at a time, in order.
 */
package memento;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public abstract class FlatMapIterator<A,B> extends LookaheadIterator<B> {
    private final Iterator<A> source;
    private final Queue<B> buffer = new ArrayDeque<>();

    protected FlatMapIterator(Iterator<A> source) {
        this.source = source;
    }

    protected abstract Collection<B> expand(A next);

    @Override
    protected B computeNext() {
        // The loop skips source elements that expand to an empty collection. Once both the buffer
        // and the source are empty, poll returns null, which ends the iteration.
        while (buffer.isEmpty() && this.source.hasNext()) {
            Collection<B> next = expand(this.source.next());
            buffer.addAll(next);
        }
        return buffer.poll();
    }
}
