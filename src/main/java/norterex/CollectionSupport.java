/*
 * Static helpers for sorting a copy of a collection and for reading the first item of an iterable.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers for collections.
 */
public final class CollectionSupport {

    private CollectionSupport() {
    }

    @NotNull
    public static <T> List<T> sortedCopy(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
        // Sorting a copy leaves the argument unchanged; List.sort is stable, so equal items keep
        // their order.
        final List<T> copy = new ArrayList<>(items);
        copy.sort(comparator);
        return copy;
    }

    @Nullable
    public static <T> T firstOrNull(@NotNull Iterable<T> items) {
        final Iterator<T> iterator = items.iterator();
        // Null both when there are no items and when the first item is null.
        return iterator.hasNext() ? iterator.next() : null;
    }
}
