package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders path changes by their path, in the given path order.
 */
public final class PathComparator implements Comparator<PathChange> {

    @NotNull
    private final PathOrder order;

    public PathComparator(@NotNull PathOrder order) {
        this.order = order;
    }

    @Override
    public int compare(PathChange first, PathChange second) {
        return order.compare(first.getPath(), second.getPath());
    }
}
