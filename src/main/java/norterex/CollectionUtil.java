package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Small list helpers.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * A new sorted list of the items, in natural order.
     */
    @NotNull
    public static <T extends Comparable<? super T>> List<T> sortedList(@NotNull Collection<T> items) {
        final List<T> list = new ArrayList<>(items);
        Collections.sort(list);
        return list;
    }

    /**
     * A new, modifiable list of the items.
     */
    @NotNull
    public static List toList(@NotNull Collection items) {
        return new ArrayList(items);
    }

    /**
     * The items as their labels tell them apart: of items with the same label (e.g. a local branch
     * and the remote branch of the same name, labelled without the remote) only the first is kept,
     * in the items' order.
     */
    @NotNull
    public static <T> List<T> map(@NotNull Collection<T> items, @NotNull LabelProvider labels) {
        final List<T> result = new ArrayList<>(items.size());
        final java.util.Set<String> seen = new java.util.HashSet<>();
        for (T item : items) {
            if (seen.add(labels.getText(item))) {
                result.add(item);
            }
        }
        return result;
    }
}
