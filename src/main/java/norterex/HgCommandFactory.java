/*
 * Opens Mercurial command sessions and read access for repositories. Each method asks the app
 * context for a new command runner bound to the same dialog parent, then wraps it together with
 * the repository, its root or its graph path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HgCommandFactory implements CommandFactory, RepoSessionFactory {
    private final AppContext repo;
    private final DialogParent root;

    public HgCommandFactory(AppContext repoContext, DialogParent root) {
        this.repo = repoContext;
        this.root = root;
    }

    @Override
    public RepositorySession create(@NotNull RootedRepository repository) {
        // With no flags given, the session is created with flags 0, the same as calling create
        // with an explicit 0.
        return new RepositorySession(repository, this.repo.getCommandRunner(this.root), 0);
    }

    @Override
    public RepositorySession create(RootedRepository repository, int flags) {
        return new RepositorySession(repository, this.repo.getCommandRunner(this.root), flags);
    }

    /** A session of an operation is opened with the most urgent priority. */
    @NotNull
    @Override
    public RepositorySession openSession(@NotNull RootedRepository repository) {
        return create(repository);
    }

    /** A session for reading the contents of the repository's changes. */
    @NotNull
    @Override
    public RepoSession open(@NotNull RepositoryRef repository) {
        // The read session works on the root of the repository that the reference points to, not
        // on the reference itself.
        return new HgRepoSession(this.repo.getCommandRunner(this.root), repository.getRepo().getRoot());
    }

    @NotNull
    @Override
    public RepositoryAccess acquire(@NotNull RepositoryGraph graph) {
        return new HgRepositoryAccess(this.repo.getCommandRunner(this.root), graph.getPath());
    }
}
