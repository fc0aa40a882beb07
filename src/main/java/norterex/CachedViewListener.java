package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the commits of a view to the log listener once each, and reads the commits of the
 * resolved roots ahead, so the reader has them cached when the listener asks.
 */
final class CachedViewListener implements ViewListener {

    @NotNull
    private final Collection<NodeRef> roots;
    @NotNull
    private final ViewListener delegate;
    @NotNull
    private final CommitReader reader;
    private final Set<CommitId> delivered = new HashSet<>();
    private boolean rootsRead;

    CachedViewListener(@NotNull Collection<NodeRef> roots, @NotNull ViewListener delegate, @NotNull CommitReader reader) {
        this.roots = roots;
        this.delegate = delegate;
        this.reader = reader;
    }

    @Override
    public boolean commitFound(@NotNull CommitId id, @NotNull CommitId[] parents) {
        if (!rootsRead) {
            rootsRead = true;
            for (final NodeRef root : roots) {
                reader.getCommit(root.getKey());
            }
        }
        if (!delivered.add(id)) {
            return true;
        }
        return delegate.commitFound(id, parents);
    }

    @Override
    public void finished() {
        delegate.finished();
    }
}
