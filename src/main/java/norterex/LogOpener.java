package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a log for a repository reference at the given revision.
 */
public interface LogOpener {
  void open(@NotNull RepoRef ref, @NotNull RevisionSpec revision, @NotNull OperationCallbacks callbacks, @NotNull RepoSettings settings);
}
