package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The steps of a blame run: record the repository, build the blame graph, show a range of lines,
 * report status.
 */
public interface BlameCallback {
    void recordCommit(@NotNull RepositoryHolder repository) throws OperationFailedException;

    @NotNull
    BlameGraph generateBlame(@NotNull NodeCache cache, @NotNull CommitId commit, @NotNull Map data, @NotNull BlameRequest params,
                             int firstLine, int lastLine, @NotNull RepositoryHolderSource reader) throws MissingCredentialsException;

    void populateBlame(@NotNull BlameRequest params, @NotNull BlameGraph blame, int firstLine, int lastLine) throws MissingCredentialsException;

    void showStatus(@NotNull String status);
}
