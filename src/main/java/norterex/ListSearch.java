package norterex;

import java.util.List;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Searches in sorted lists.
 */
public final class ListSearch {

    private ListSearch() {
    }

    /**
     * Binary search in a list sorted so that the comparison goes from negative to positive; the
     * comparison tells how an element compares to the one looked for.
     *
     * @return the index of an element that compares as 0, or (-(insertion point) - 1)
     */
    public static <T> int binarySearch(@NotNull List<T> list, @NotNull ToIntFunction<? super T> comparison) {
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            final int result = comparison.applyAsInt(list.get(middle));
            if (result < 0) {
                low = middle + 1;
            }
            else if (result > 0) {
                high = middle - 1;
            }
            else {
                return middle;
            }
        }
        return -(low + 1);
    }
}
