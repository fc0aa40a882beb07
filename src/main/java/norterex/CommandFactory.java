package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the Mercurial commands of a repository: a session of the repository that gives them.
 */
public interface CommandFactory extends CommandProvider, Ev, RepoSessionFactory {

    @NotNull
    RepositorySession create(@NotNull RootedRepository repository);

    /**
     * @param flags the priority of the session's request for the repository; lower numbers go
     *              first, 0 is the most urgent
     */
    @NotNull
    RepositorySession create(@NotNull RootedRepository repository, int flags);
}
