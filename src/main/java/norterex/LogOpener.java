package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a log for a repository reference at the given revision.
 */
public interface LogOpener {
  void open(@NotNull RepoRef ref, @NotNull RevisionSpec revision, @NotNull OperationHost callbacks, @NotNull RepoSettings settings);
}
