/*
 * Enables and runs a compare of one file as of a commit with the working tree. It takes three
 * values from a log window selection: the repository root, the single selected file row and the
 * commit of the path filter's change. The enablement checks and processEntry read the same three
 * values; when any is missing, the action is not offered and processEntry does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Compare with Working Tree: compares the selected file as of the selected commit with the working tree.
 */
public final class CompareWithWorkingTreeAction extends AbstractCommitAction {
    private final FileOperations fileOps;
    private final ClientEnvironmentFactory envFactory;
    private final IndexEditorCompare indexEditorCompare;
    private final CompareSettingsHolder treeModelHolder;
    private final FileAccess fileAccess;
    private final DialogParent dialogParent;

    public CompareWithWorkingTreeAction(@NotNull LogWindowSelectionModel commit, @NotNull FileOperations fileOps, @NotNull ClientEnvironmentFactory envFactory, @NotNull IndexEditorCompare indexEditorCompare, @NotNull CompareSettingsHolder treeModelHolder, @NotNull FileAccess fileAccess, @NotNull DialogParent dialogParent) {
        super(commit);
        this.fileOps = fileOps;
        this.envFactory = envFactory;
        this.indexEditorCompare = indexEditorCompare;
        this.treeModelHolder = treeModelHolder;
        this.fileAccess = fileAccess;
        this.dialogParent = dialogParent;
        setText("Compare with Working Tree");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // The cast means a node that is not a LogWindowSelectionModel throws ClassCastException
        // rather than making the action unavailable.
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
        // Repeats the checks of accepts, so a missing root, file row or change ends the run
        // quietly instead of dereferencing null.
        if (root == null || file == null || change == null) {
            return;
        }
        // Only the file's path and the change's commit id are passed on, together with the root
        // the file belongs to.
        fileOps.compareWithWorkingTree(root, file.getPath(), change.getCommitId());
    }

    /**
     * Uses the same getRootNode(false) call as processEntry, so enablement and the run agree on
     * whether a root exists.
     */
    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = commit.getOnlyFileRow();
        return root != null && file != null && commit.getPathFilter().getChange() != null;
    }
}
