package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over the items and reports how many of them have been handed out as progress.
 */
public class ProgressIterator<T> implements Iterator<T> {

    @NotNull
    private final List<T> items;
    @NotNull
    private final CommitOptions2 options;
    private int index;

    public ProgressIterator(@NotNull Collection<T> items, @NotNull CommitOptions2 options) {
        this.items = new ArrayList<>(items);
        this.options = options;
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        options.setProgress(index, items.size());
        return items.get(index++);
    }
}
