package norterex;

import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the keys that pass a test before the others, and keys of the same group by the given
 * order.
 */
public final class KeyComparator implements Comparator<String> {
    @NotNull
    private final Predicate<String> first;
    @NotNull
    private final Comparator order;

    public KeyComparator(@NotNull Predicate<String> first, @NotNull Comparator order) {
        this.first = first;
        this.order = order;
    }

    @Override
    public int compare(String left, String right) {
        final boolean leftFirst = first.test(left);
        final boolean rightFirst = first.test(right);
        if (leftFirst != rightFirst) {
            return leftFirst ? -1 : 1;
        }
        return order.compare(left, right);
    }
}
