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
final class CollectionHelper {
    private CollectionHelper() {
    }

    /** A new modifiable list with the items in iteration order. */
    @NotNull
    static List toList(@NotNull Collection items) {
        return new ArrayList(items);
    }

    @Nullable
    static Object firstOrNull(@NotNull Iterable items) {
        final Iterator iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * A new list with the items ordered by their labels; items with equal labels keep their
     * order.
     */
    @NotNull
    static List mapAll(@NotNull Collection items, @NotNull LabelFunction labels) {
        final List<Object> result = new ArrayList<Object>(items);
        result.sort(Comparator.comparing(labels::getLabel, Comparator.nullsFirst(Comparator.naturalOrder())));
        return result;
    }
}
