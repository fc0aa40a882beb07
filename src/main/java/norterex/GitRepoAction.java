package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a Git command for the selected repository node.
 */
public final class GitRepoAction extends RepositoryNodeAction {
    public static void runGitAction(RepositoryItem repo, GitCommandRunner output, RepoView window) {
        // The repository must have a data source; the assertion fails otherwise.
        output.run((DataSource) Assertions.assertNotNull(repo.getDataSource()), null, VcsType.GIT, window.getWindowOperationHost(), window.getCommandTarget());
    }

    /**
     * Only repositories with scan filters, no filter override, and an index status in the
     * supported set qualify.
     */
    public static boolean isSupportedRepo(@NotNull RepositoryItem repo) {
        ScanFilters filters = repo.getScanFilters();
        return filters != null && filters.getOverride() == null && repo.hasStatusIn(SUPPORTED_KINDS);
    }

    public static boolean isNotBare(RepositoryItem repo) {
        return !repo.isBare();
    }

    /**
     * Raw set of index statuses that count as supported.
     */
    private static final Set SUPPORTED_KINDS = IndexStatus.setOf(IndexStatus.DEFAULT, IndexStatus.EXTENDED, IndexStatus.BASIC, IndexStatus.FULL);

    private final GitCommandRunner sink;

    public GitRepoAction(@NotNull RepositoryNode model, @NotNull GitCommandRunner sink, @NotNull RepoView window) {
        super(model, window);
        this.sink = sink;
        // Set the enabled state only after the sink is assigned.
        updateEnabledState();
    }

    /**
     * Decides whether the action applies at all; enabling is decided separately by isEnabled.
     */
    protected boolean accepts(@NotNull RepositoryNode model) {
        return isSupportedRepo(model.getItem());
    }

    /**
     * Bare repositories are accepted but the action stays disabled for them.
     */
    protected boolean isEnabled(@NotNull RepositoryNode model) {
        return isNotBare(model.getItem());
    }

    protected void performAction(@NotNull RepositoryNode model) {
        runGitAction(model.getItem(), sink, _repositoryContext);
    }
}
