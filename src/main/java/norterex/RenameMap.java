/*
 * Indexes each added rename or copy change under both its old and its new path, so either side
 * looks it up directly.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The renames and copies found for one parent, by old and by new path.
 */
public final class RenameMap {

    private final Map<RepoPath, FileChange> byOldPath = new HashMap<>();
    private final Map<RepoPath, FileChange> byNewPath = new HashMap<>();

    /**
     * A later change with an equal old or new path replaces the earlier entry in that map only.
     */
    void add(@NotNull FileChange change) {
        byOldPath.put(change.getOldPath(), change);
        byNewPath.put(change.getNewPath(), change);
    }

    @Nullable
    public FileChange getByOldPath(@NotNull RepoPath path) {
        return byOldPath.get(path);
    }

    @Nullable
    public FileChange getByNewPath(@NotNull RepoPath path) {
        return byNewPath.get(path);
    }
}
