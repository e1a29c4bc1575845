/*
 * Runs IO-throwing functional interfaces without a checked throws clause. Each helper calls its IO
 * interface. On an IOException it passes the exception to rethrow, so the same exception object
 * reaches the caller unwrapped, even though no helper declares it.
 */
package org.apache.commons.io.function;

import java.io.IOException;

/**
 * Utility methods for coping with checked exceptions
 */
public final class Erase {

    static <T, U> void accept(final IOBiConsumer<T, U> consumer, final T t, final U u) {
        try {
            consumer.accept(t, u);
        } catch (final IOException e) {
            // This is a void method, so a plain call is enough. The helpers that return a value
            // write "throw rethrow(e)" so the compiler accepts that the path ends.
            rethrow(e);
        }
    }

    static <T> void accept(final IOConsumer<T> consumer, final T object) {
        try {
            consumer.accept(object);
        } catch (final IOException e) {
            rethrow(e);
        }
    }

    static <T, U, R> R apply(final IOBiFunction<? super T, ? super U, ? extends R> function, final T t, final U u) {
        try {
            return function.apply(t, u);
        } catch (final IOException e) {
            throw rethrow(e);
        }
    }

    static <T, R> R apply(final IOFunction<? super T, ? extends R> function, final T object) {
        try {
            return function.apply(object);
        } catch (final IOException e) {
            throw rethrow(e);
        }
    }

    static <T> int compare(final IOComparator<? super T> comparator, final T o1, final T o2) {
        try {
            return comparator.compare(o1, o2);
        } catch (final IOException e) {
            throw rethrow(e);
        }
    }

    static <T> T get(final IOSupplier<T> supplier) {
        try {
            return supplier.get();
        } catch (final IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * At each call site T is inferred as RuntimeException. Generics are erased, so the cast does
     * nothing at runtime and the checked exception is thrown as is. The RuntimeException return
     * type exists only so callers can write "throw rethrow(e)". The method never returns.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
        throw (T) e;
    }

    static void run(final IORunnable runnable) {
        try {
            runnable.run();
        } catch (final IOException e) {
            throw rethrow(e);
        }
    }

    static <T> boolean test(final IOPredicate<? super T> predicate, final T object) {
        try {
            return predicate.test(object);
        } catch (final IOException e) {
            throw rethrow(e);
        }
    }

    private Erase() {}
}
