package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sort order and filter of a list view.
 */
public final class ListOptions {
    @Nullable
    private SortOrder sortOrder;
    @Nullable
    private FilterState filterState;

    public void set(@Nullable SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void set(@Nullable FilterState filterState) {
        this.filterState = filterState;
    }

    @Nullable
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    @Nullable
    public FilterState getFilterState() {
        return filterState;
    }
}
