/*
 * A log-window action labelled "Blame" that opens a file's blame at a commit. Both enable checks
 * go through accepts, which needs a root repository node, a file row and a change in the
 * selection's path filter. Running reads the same three values and passes the root, the file's
 * path and the change's commit id to fileOps.annotate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Blame: opens the blame of the selected file as of the selected commit.
 */
public final class AnnotateAction extends AbstractCommitAction {
    private final HistorySettings annotateSupport;
    private final RepoView repoView;
    private final FileOperations fileOps;
    private final FileAccess fileAccess;

    public AnnotateAction(@NotNull LogWindowSelectionModel commit, @NotNull HistorySettings annotateSupport, @NotNull RepoView repoView, @NotNull FileOperations fileOps, @NotNull FileAccess fileAccess) {
        super(commit);
        this.annotateSupport = annotateSupport;
        this.repoView = repoView;
        this.fileOps = fileOps;
        this.fileAccess = fileAccess;
        setText("Blame");
    }

    /**
     * Both overrides cast the selection to LogWindowSelectionModel and share accepts, so both
     * checks agree.
     */
    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = commit.getOnlyFileRow();
        final Change change = commit.getPathFilter().getChange();
        // Reads the same three values as accepts; if any has become null since the enable check,
        // the action does nothing.
        if (root == null || file == null || change == null) {
            return;
        }
        fileOps.annotate(root, file.getPath(), change.getCommitId());
    }

    /**
     * True only when the root node, the file row and the path filter's change are all present.
     */
    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = commit.getOnlyFileRow();
        return root != null && file != null && commit.getPathFilter().getChange() != null;
    }
}
