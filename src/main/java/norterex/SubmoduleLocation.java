package norterex;

/**
 * Composite class that contains a {@link RepoPath}, a {@link SvnBranchLayout} and a
 * {@link LogRange}.
 */
public class SubmoduleLocation {
    /**
     * The head range, branch layout and parent path for one SVN submodule, as built by
     * SubmoduleScanner.getLocation.
     */
    private final LogRange head;
    private final SvnBranchLayout repository;
    private final RepoPath path;

    public SubmoduleLocation(LogRange head, SvnBranchLayout repository, RepoPath path) {
        this.head = head;
        this.repository = repository;
        this.path = path;
    }

    public LogRange getHead() {
        return this.head;
    }

    public SvnBranchLayout getRepository() {
        return this.repository;
    }

    public RepoPath getPath() {
        return this.path;
    }
}
