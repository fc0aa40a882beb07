package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the items of a tree by the text they are shown with, using the query the user typed.
 *
 * @param <T> the items
 */
public abstract class TreeFilter<T> {

    @Nullable
    private Predicate current;

    /**
     * The test of item texts for the query.
     */
    @NotNull
    public abstract Predicate createFilter(@NotNull String query);

    /**
     * The text the item is found by.
     */
    protected abstract String getItemText(@NotNull T item);

    /**
     * The items of the viewer matching the query, in the order they were found.
     */
    @NotNull
    public final List findMatches(@NotNull TreeViewer viewer, @NotNull String query) {
        current = createFilter(query);
        final List result = new ArrayList();
        try {
            collectChildren(viewer, new HashSet(), result);
        } finally {
            current = null;
        }
        return result;
    }

    /**
     * Tests the items that are searched; by default the top-level items of the viewer.
     */
    protected void collectChildren(@NotNull TreeViewer viewer, @NotNull Set tested, @NotNull List result) {
        collect(viewer.getTreeAdapter().getTopItems(), result, tested);
    }

    /**
     * Tests each of the items not tested before and adds the matching ones to the result.
     */
    protected final void collect(@NotNull List items, @NotNull List result, @NotNull Set tested) {
        if (current == null) {
            return;
        }
        for (Object item : items) {
            if (!tested.add(item)) {
                continue;
            }
            final String text = getItemText((T) item);
            if (text != null && current.test(text)) {
                result.add(item);
            }
        }
    }
}
