package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repositories whose changes a changes view shows, for reading the contents of a change.
 */
public interface RepoSessionFactory {

    /**
     * Opens the repository; the session must be closed afterwards.
     */
    @NotNull
    RepoSession open(@NotNull RepositoryRef repository) throws GitCommandException;
}
