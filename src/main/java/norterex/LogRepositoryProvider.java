package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides revisions, history context and status for a log.
 */
public interface LogRepositoryProvider {
  @NotNull
  ContentProvider getRevisions(@NotNull GitContext context);

  @NotNull
  LogChooserContext getHistory(GitContext context);

  @NotNull
  RepositoryContext4 getStatus();
}
