package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the log of a repository path in a window.
 */
public interface RepositoryOpener {
    /**
     * Hands the operation that opens the log to the consumer, unless a window shows it already.
     */
    void open(@NotNull DataSource dataSource, @NotNull RevisionSpec revisionRange, @NotNull ViewConsumer viewConsumer,
              @NotNull RepoSettings opener);
}
