package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A changed file shown as a row of a change table: the file's entry and its path in the
 * repository.
 */
public final class ChangeItem {
    @NotNull
    private final AbstractNode entry;
    @NotNull
    private final RepoPath path;

    public ChangeItem(@NotNull AbstractNode entry, @NotNull RepoPath path) {
        this.entry = entry;
        this.path = path;
    }

    @NotNull
    public AbstractNode getEntry() {
        return entry;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
