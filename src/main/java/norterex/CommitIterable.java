package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The commits of a list in order, reporting the progress through them; iteration stops when the
 * thread is interrupted.
 */
public final class CommitIterable implements Iterable<CommitId> {
    @NotNull
    private final List commits;
    @NotNull
    private final ProgressDisplay progress;

    public CommitIterable(@NotNull List commits, @NotNull ProgressDisplay progress) {
        this.commits = commits;
        this.progress = progress;
    }

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public Iterator<CommitId> iterator() {
        return new CancelableIterator(commits, progress);
    }
}
