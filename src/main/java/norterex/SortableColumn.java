package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A table column whose rows can be sorted by it.
 */
abstract class SortableColumn extends LabelProvider {

    protected SortableColumn(@NotNull String uid) {
        super(uid);
    }

    /**
     * Compares two rows for sorting, in reverse order when asked.
     */
    public abstract int compare(@NotNull Object o1, @NotNull Object o2, boolean reverse);
}
