package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a command on a file of a commit.
 */
public interface CommitRunner {
    void run(@NotNull DataSource file, @Nullable CommitId base, @NotNull VcsKind vcs, @NotNull OperationHost operationHost, @NotNull RepoSettings settings);
}
