package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Produces commands that all run through a runner obtained for the same dialog parent.
 */
class HgCommandFactory implements CommandFactory {
    private final RepositoryServices repo;
    private final DialogParent root;

    public HgCommandFactory(RepositoryServices repoContext, DialogParent root) {
        this.repo = repoContext;
        this.root = root;
    }

    @Override
    public HgCommand create(@NotNull Repository7 repository) {
        // Same as create with flags 0.
        return new HgCommand(repository, this.repo.getCommandRunner(this.root), 0);
    }

    @Override
    public HgCommand create(Repository7 repository, int flags) {
        // A runner is requested from the services on every create, not reused.
        return new HgCommand(repository, this.repo.getCommandRunner(this.root), flags);
    }
}
