package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Matches repository paths against a set of changed paths, e.g. to find the nested repositories a
 * refresh has to visit and the changes that concern each of them.
 */
public final class PathMatcher {
    @NotNull
    private final PathSpec spec;
    private final boolean recursive;

    /**
     * @param changes   path changes, or plain paths which count as recursive changes
     * @param recursive whether a recursive change above a nested repository reaches into it
     */
    public PathMatcher(@NotNull Collection changes, boolean recursive) {
        this.spec = PathSpec.of(changes);
        this.recursive = recursive;
    }

    /**
     * @param exact true to match only paths named by a change, false to also match paths that a
     *              change covers
     */
    public boolean matches(@NotNull RepoPath path, boolean exact) {
        return exact ? spec.kindOf(path) != null : spec.covers(path);
    }

    /** Whether a changed path lies below the given path. */
    public boolean isParentOf(@NotNull RepoPath path) {
        for (RepoPath changed : spec.getPaths()) {
            if (path.isStrictPrefixOf(changed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The changes that concern the repository at the given path, relative to that path; empty when
     * none does.
     */
    @NotNull
    public Set specsFor(@NotNull RepoPath path) {
        final Set result = new LinkedHashSet();
        for (PathChange change : spec.getChanges()) {
            final RepoPath changed = change.getPath();
            if (changed.equals(path) || path.isStrictPrefixOf(changed)) {
                result.add(new PathChange(changed.relativize(path), change.getKind()));
            }
            else if (recursive && changed.isStrictPrefixOf(path) && ChangeKind.isAtLeast(change.getKind(), ChangeKind.RECURSIVE)) {
                result.add(new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE));
            }
        }
        return result;
    }
}
