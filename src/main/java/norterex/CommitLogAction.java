package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Log: opens the log of the selected file.
 */
public final class CommitLogAction extends AbstractCommitAction {
    private final CommitMessages clientGlobals;
    private final LogPresenter treeViewer;
    private final ClientEnvironmentFactory envFactory;
    private final FileOperations fileOps;
    private final FileAccess fileAccess;

    public CommitLogAction(@NotNull Commit2 commit, @NotNull CommitMessages clientGlobals, @NotNull LogPresenter treeViewer, @NotNull ClientEnvironmentFactory envFactory, @NotNull FileOperations fileOps, @NotNull FileAccess fileAccess) {
        super(commit);
        this.clientGlobals = clientGlobals;
        this.treeViewer = treeViewer;
        this.envFactory = envFactory;
        this.fileOps = fileOps;
        this.fileAccess = fileAccess;
        setText("Log");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Commit2 commit = (Commit2) selection;
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = commit.getOnlyFileRow();
        if (root != null && file != null) {
            fileOps.showLog(root, file.getPath());
        }
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return commit.getRootNode(false) != null && commit.getOnlyFileRow() != null;
    }
}
