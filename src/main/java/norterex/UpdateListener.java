package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told about the progress of a node cache update: each commit read, with its commit time.
 */
@FunctionalInterface
public interface UpdateListener {

    /** Ignores the progress. */
    UpdateListener NONE = (commitId, commitTimeMillis) -> {
    };

    UpdateListener DEFAULT = NONE;

    void processing(@NotNull CommitId commitId, long commitTimeMillis);
}
