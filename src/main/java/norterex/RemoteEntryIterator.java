package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Goes through remotes one after the other and reports the progress of the work on the current
 * remote as its share of the whole.
 */
public final class RemoteEntryIterator implements Iterator, ProgressDisplay {

    @NotNull
    private final List remotes;
    @NotNull
    private final ProgressDisplay progress;
    private int index = -1;

    public RemoteEntryIterator(@NotNull List remotes, @NotNull ProgressDisplay progress) {
        this.remotes = remotes;
        this.progress = progress;
    }

    @Override
    public boolean hasNext() {
        return index + 1 < remotes.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
        progress.setProgress(index, remotes.size());
        return remotes.get(index);
    }

    @Override
    public void setText(@Nullable String text) {
        progress.setText(text);
    }

    @Override
    public void setProgress(long value, long maxValue) {
        final int count = remotes.size();
        if (count == 0 || maxValue <= 0) {
            return;
        }
        // Each remote owns 1000 steps of the whole.
        final long done = Math.max(0, index) * 1000L + Math.min(value, maxValue) * 1000L / maxValue;
        progress.setProgress(done, count * 1000L);
    }
}
