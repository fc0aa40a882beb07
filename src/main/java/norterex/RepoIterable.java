/*
 * Wraps a list of repositories so that stepping through them drives a progress display. Each
 * iterator() call starts a new count at zero. On each next() call, the delegate's element is
 * fetched, then the progress is reported, and then the element is returned.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates the repositories of a batch operation and reports as progress how many of them have
 * been reached.
 */
public final class RepoIterable implements Iterable<DataSource> {

    private final List<DataSource> repositories;
    private final ProgressDisplay progress;

    public RepoIterable(@NotNull List repositories, @NotNull ProgressDisplay progress) {
        this.repositories = (List<DataSource>) repositories;
        this.progress = progress;
    }

    @NotNull
    @Override
    public Iterator<DataSource> iterator() {
        // The size is read once, when iteration starts. Three repositories report 0/3, 1/3 and 2/3
        // as each one is returned.
        int count = repositories.size();
        Iterator<DataSource> delegate = repositories.iterator();
        return new Iterator<DataSource>() {
            private int index;

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }

            @Override
            public DataSource next() {
                // Checked before any progress is set, so an exhausted iterator throws without
                // changing the display.
                if (!delegate.hasNext()) {
                    throw new NoSuchElementException();
                }
                DataSource next = delegate.next();
                // The index before the increment counts the repositories already passed, not the
                // one being returned.
                progress.setProgress(index++, count);
                // The display text names the repository being returned.
                progress.setText(next.getDisplayName());
                return next;
            }
        };
    }
}
