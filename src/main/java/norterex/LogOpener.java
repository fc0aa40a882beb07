package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a log for a repository file or directory at the given revision.
 */
public interface LogOpener {
  void open(@NotNull DataSource dataSource, @NotNull RevisionSpec revision, @NotNull ViewConsumer viewConsumer, @NotNull RepoSettings settings);

  /** Opens the log of the repository of the source with the commit of the holder selected. */
  void openFileView(@NotNull DataSource dataSource, @NotNull CommitHolder commitHolder, @NotNull ViewConsumer viewConsumer, @NotNull RepoSettings settings);
}
