package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the tree of HEAD into the index of a Git-SVN repository through its hooks, so the index
 * matches HEAD again after refs were moved.
 */
public final class RefOperation extends AbstractOperation {
    @NotNull
    private final GitSvnRewriteHooks repoOps;

    public RefOperation(@NotNull GitSvnRepository repo, @NotNull GitSvnRewriteHooks repoOps) {
        super(repo);
        this.repoOps = repoOps;
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        monitor.checkCancelled();
        try {
            repoOps.readTreeIntoIndex(repo, repo.resolveRef(Branch.HEAD), false);
        } catch (java.io.IOException e) {
            throw CommitWalkException.wrap(e);
        }
    }
}
