package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A list to iterate in a for loop while its position is reported as progress.
 */
public final class ProgressIterable implements Iterable {
    private final List items;
    private final ProgressDisplay progress;

    public ProgressIterable(@NotNull List items, @NotNull ProgressDisplay progress) {
        this.items = items;
        this.progress = progress;
    }

    @NotNull
    @Override
    public Iterator iterator() {
        return new CancelableIterator(items, progress);
    }
}
