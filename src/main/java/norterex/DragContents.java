/*
 * Holds dragged items as a fixed snapshot: of copies the given list and wraps the copy
 * unmodifiable, so later changes to the caller's list do not reach the drag.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items a drag carries.
 */
public final class DragContents {

    /** Carries nothing: the items cannot be dragged. */
    public static final DragContents EMPTY = new DragContents(Collections.emptyList());

    @NotNull
    private final List<Object> items;

    private DragContents(@NotNull List<Object> items) {
        this.items = items;
    }

    @NotNull
    public static DragContents of(@NotNull List items) {
        // The raw list type lets callers pass a list of any element type.
        return new DragContents(Collections.unmodifiableList(new ArrayList<Object>(items)));
    }

    @NotNull
    public List<Object> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
