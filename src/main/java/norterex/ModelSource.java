package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Repository model that views read their data from.
 */
public interface ModelSource {
    /** The commits of the log the views show. */
    @NotNull
    CommitList getCommitList();
}
