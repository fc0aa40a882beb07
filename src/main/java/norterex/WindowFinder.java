package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the windows of a file: its view at a commit and its blame; an open blame window of the
 * file is brought to front instead.
 */
public interface WindowFinder {
    void openFileView(@NotNull DataSource dataSource, @NotNull CommitHolder commitHolder, @NotNull ViewConsumer viewConsumer,
                      @NotNull RepoSettings opener);

    void openFileRevision(@NotNull DataSource dataSource, @Nullable CommitId blamedCommit, @NotNull VcsType vcsType,
                          @NotNull ViewConsumer viewConsumer, @NotNull RepoSettings opener);
}
