package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a command on the files selected in a Git window, e.g. to stop tracking them; the Git
 * counterpart of the Mercurial ForgetFilesController.
 */
public final class GitRepoAction extends RepositoryNodeAction {
    public static void runGitAction(FileChangeList repo, RepositoryFileCommand output, RepoView window) {
        // The repository must have a data source; the assertion fails otherwise.
        output.run(Assertions.assertNotNull(repo.getDataSource()), null, VcsType.GIT, window.getWindowOperationHost(), window.getCommandTarget());
    }

    /**
     * Only a selected working tree entry without an index flag overriding its state, and only
     * changes with an index status in the supported set, qualify.
     */
    public static boolean isSupportedRepo(@NotNull FileChangeList repo) {
        ScanFilters filters = repo.getScanFilters();
        return filters != null && filters.getOverride() == null && repo.hasStatusIn(SUPPORTED_KINDS);
    }

    public static boolean isNotBare(FileChangeList repo) {
        return !repo.isBare();
    }

    /**
     * Raw set of index statuses that count as supported.
     */
    private static final Set SUPPORTED_KINDS = IndexStatus.setOf(IndexStatus.MODIFIED, IndexStatus.CONFLICTED, IndexStatus.REMOVED, IndexStatus.UNCHANGED);

    private final RepositoryFileCommand sink;

    public GitRepoAction(@NotNull BranchPanelModel model, @NotNull RepositoryFileCommand sink, @NotNull RepoView window) {
        super(model, window);
        this.sink = sink;
        // Set the enabled state only after the sink is assigned.
        updateEnabledState();
    }

    /**
     * Decides whether the action applies at all; enabling is decided separately by isEnabled.
     */
    protected boolean accepts(@NotNull BranchPanelModel model) {
        return isSupportedRepo(model.getChangeList());
    }

    /**
     * Bare repositories are accepted but the action stays disabled for them.
     */
    protected boolean isEnabled(@NotNull BranchPanelModel model) {
        return isNotBare(model.getChangeList());
    }

    protected void performAction(@NotNull BranchPanelModel model) {
        runGitAction(model.getChangeList(), sink, _repositoryContext);
    }
}
