package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts the entries of a scan that lie in its changed parts below a root, except those the
 * exclusion takes out.
 */
public final class ParentFilter {
    @NotNull
    private final PathSpec changes;
    @NotNull
    private final RepoPath root;
    @NotNull
    private final Predicate excluded;

    ParentFilter(@NotNull PathSpec changes, @NotNull RepoPath root, @NotNull Predicate excluded) {
        this.changes = changes;
        this.root = root;
        this.excluded = excluded;
    }

    public boolean accepts(@NotNull NodeInfo entry) {
        final RepoPath path = entry.getPath();
        return (root.isRoot() || root.equals(path) || root.isStrictPrefixOf(path)) && changes.covers(path) && !excluded.test(entry);
    }
}
