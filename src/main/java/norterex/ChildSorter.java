package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the children of a tree element sorted by the source's order.
 */
public final class ChildSorter {
    @NotNull
    private final TreeChildSource source;

    public ChildSorter(@NotNull TreeChildSource source) {
        this.source = source;
    }

    @NotNull
    public List getSortedChildren(@Nullable Object element) {
        final List children = new ArrayList(source.getChildren(element));
        children.sort(source);
        return children;
    }
}
