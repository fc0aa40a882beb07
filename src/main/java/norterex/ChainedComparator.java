package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Compares with the first comparator, and with the second where the first finds no difference.
 */
final class ChainedComparator implements Comparator {

    @NotNull
    private final Comparator first;
    @NotNull
    private final Comparator second;

    ChainedComparator(@NotNull Comparator first, @NotNull Comparator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int compare(Object o1, Object o2) {
        final int result = first.compare(o1, o2);
        return result != 0 ? result : second.compare(o1, o2);
    }
}
