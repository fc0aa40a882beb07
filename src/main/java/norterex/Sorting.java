package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sorted copies of collections.
 */
public final class Sorting {

    private Sorting() {
    }

    /** A new list of the elements in the comparator's order; the collection is left as it is. */
    @NotNull
    public static <T> List<T> sort(@NotNull Collection<? extends T> elements, @NotNull Comparator<? super T> comparator) {
        final List<T> result = new ArrayList<>(elements);
        result.sort(comparator);
        return result;
    }
}
