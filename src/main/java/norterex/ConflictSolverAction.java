package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Investigate: opens the conflict solver for the selected conflicted file.
 */
public final class ConflictSolverAction extends AbstractCommitAction {
    private final ReloadHandler reloader;
    private final ConflictSettings fileSystem;
    private final DialogParent dialogParent;

    public ConflictSolverAction(@NotNull Commit2 commit, @NotNull ReloadHandler reloader, @NotNull ConflictSettings fileSystem, @NotNull DialogParent dialogParent) {
        super(commit);
        this.reloader = reloader;
        this.fileSystem = fileSystem;
        this.dialogParent = dialogParent;
        setText("Conflict Solver");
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
            reloader.solveConflict(root, file.getPath());
        }
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return commit.getRootNode(false) != null && commit.getOnlyFileRow() != null;
    }
}
