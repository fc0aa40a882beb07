package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told after each fetched batch of revisions, when the batch is stored for good.
 */
public interface RevisionStore {

    /**
     * Remembers the batch end as the last stored revision.
     */
    RevisionStore DEFAULT = (runner, fromRevision, toRevision, cache) -> cache.setLastRevision(toRevision);

    void store(GitCommandRunner runner, long fromRevision, long toRevision, @NotNull RevisionCache cache);
}
