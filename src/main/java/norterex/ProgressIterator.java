package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates over the items and reports how many of them have been handed out as progress. As
 * progress of its own it takes the progress within the current item.
 */
public class ProgressIterator<T> implements Iterator<T>, ProgressDisplay {

    @NotNull
    private final List<T> items;
    @NotNull
    private final ProgressDisplay options;
    private int index;

    public ProgressIterator(@NotNull Collection<T> items, @NotNull ProgressDisplay options) {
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

    @Override
    public void setText(@Nullable String text) {
        options.setText(text);
    }

    /** Progress within the current item, as a share of that item's step. */
    @Override
    public void setProgress(long value, long maxValue) {
        if (index == 0 || maxValue <= 0) {
            return;
        }
        options.setProgress((index - 1) * maxValue + value, items.size() * maxValue);
    }
}
