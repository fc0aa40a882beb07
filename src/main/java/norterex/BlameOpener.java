package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Blames a file of a repository again, at the given commit, and shows the result in its blame
 * window.
 */
public interface BlameOpener {
    void annotate(@NotNull DataSource source, @NotNull CommitHolder commit, @NotNull JobContext job, @NotNull RepoSettings settings);
}
