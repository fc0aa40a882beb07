package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates a list while reporting the position as progress; iteration ends early once the running
 * thread is interrupted, i.e. the operation was cancelled.
 */
public class CancelableIterator implements Iterator {
    private final List items;
    private final ProgressDisplay progress;
    private int index;

    public CancelableIterator(@NotNull List items, @NotNull ProgressDisplay progress) {
        this.items = items;
        this.progress = progress;
    }

    @Override
    public boolean hasNext() {
        return index < items.size() && !Thread.currentThread().isInterrupted();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        progress.setProgress(index, items.size());
        return items.get(index++);
    }
}
