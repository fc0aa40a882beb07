package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stash of a repository: its name such as "stash@{0}", its commit and message.
 */
public interface StashEntry {
    @NotNull
    String getName();

    @NotNull
    CommitId getCommitId();

    @Nullable
    String getMessage();

    @NotNull
    GitCommitInfo getCommitInfo();
}
