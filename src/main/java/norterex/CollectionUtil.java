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
     * The labels of the items, in their order.
     */
    @NotNull
    public static List<String> map(@NotNull Collection items, @NotNull LabelProvider labels) {
        final List<String> result = new ArrayList<>(items.size());
        for (Object item : items) {
            result.add(labels.getText(item));
        }
        return result;
    }
}
