package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes an entry into a repository's journal, e.g. that a merge moved a branch from one revision
 * to another.
 */
public interface JournalWriter {

    void write(@NotNull ModelNode node, @Nullable CommitId commit, @NotNull GitRevision previous, @NotNull BranchStatus status,
               @Nullable IndexState indexState, @NotNull String message);
}
