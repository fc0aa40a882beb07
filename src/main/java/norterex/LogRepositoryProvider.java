package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the log content and the stored log roots of a repository, and the status for a log.
 */
public interface LogRepositoryProvider {
  @NotNull
  ContentProvider getRevisions(@NotNull RootedRepository repository);

  @NotNull
  RootsSettings getHistory(RootedRepository repository);

  @NotNull
  RepositoryLevelServices getStatus();
}
