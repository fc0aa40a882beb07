/*
 * Immutable list of zero or more LogLocation items, with helpers for the single-item case.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionalList {

    /**
     * Shared empty instance, which is also what of(null) returns.
     */
    public static final OptionalList EMPTY = new OptionalList(Collections.emptyList());

    public static OptionalList of(@Nullable LogLocation location) {
        if (location != null) {
            return new OptionalList(Collections.singletonList(location));
        }

        return EMPTY;
    }

    @NotNull
    private final List<LogLocation> items;

    private OptionalList(@NotNull List<LogLocation> items) {
        // The list is copied so later changes to the caller's list do not show here, and getItems
        // hands out only a read-only view.
        this.items = new ArrayList<>(items);
    }

    @NotNull
    public List<LogLocation> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * The single item when it is an item of the repository tree, otherwise null.
     */
    @Nullable
    public BaseRepositoryModel getRepositoryItem() {
        final LogLocation item = getSingleItem();
        return item instanceof BaseRepositoryModel ? (BaseRepositoryModel) item : null;
    }

    @Nullable
    public LogLocation getSingleItem() {
        // Returns null for zero items or for two or more, so a multi-selection has no single item.
        return items.size() == 1 ? items.get(0) : null;
    }

}
