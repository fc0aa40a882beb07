/*
 * Holds a repository waiting to be opened, with an optional commit to show and the startup holder
 * to use; LocationListener uses it when a location of the same repository opens.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OpenRequest {
    final WorkingTreeLocation repository;
    final CommitId location;
    final CommitHolder startupMode;

    protected OpenRequest(@NotNull WorkingTreeLocation p_repository, @Nullable CommitId p_pendingCommitId,
                          @NotNull CommitHolder p_opener) {
        // p_repository cannot be null
        // p_opener cannot be null
        repository = p_repository;
        location = p_pendingCommitId;
        startupMode = p_opener;
    }
}
