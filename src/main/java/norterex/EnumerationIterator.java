/*
 * Adapts an Enumeration to an Iterator, so it can be walked with Iterator code; remove keeps
 * Iterator's default, which throws UnsupportedOperationException.
 */
package norterex;

import java.util.Enumeration;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates the elements of an enumeration.
 */
public final class EnumerationIterator<T> implements Iterator<T> {
    @NotNull
    private final Enumeration<? extends T> enumeration;

    public EnumerationIterator(@NotNull Enumeration<? extends T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    /**
     * When the enumeration is exhausted, nextElement throws NoSuchElementException.
     */
    @Override
    public T next() {
        return enumeration.nextElement();
    }
}
