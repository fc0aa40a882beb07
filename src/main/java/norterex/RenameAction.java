/*
 * Offers Rename only when the selection has a repository root and exactly one file row that is not
 * the root itself. It then asks for a new name and schedules a move of the file within its own
 * directory. processEntry and the static rename share the dialog and the scheduling, so rename can
 * also be called with a path directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rename: gives the single selected working tree file the name the user enters, as git mv does.
 */
public final class RenameAction extends AbstractCommitAction {
    @NotNull
    private final RepoView repoView;

    public RenameAction(@NotNull EnablementCheck enablementCheck, @NotNull RepoView repoView, @NotNull LogWindowSelectionModel commit) {
        super(commit);
        this.repoView = repoView;
        setText("Rename");
    }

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
        if (root == null || file == null) {
            return;
        }
        rename(repoView, root, file.getPath());
    }

    /** Asks for the new name of the file and renames it in the repository's working tree and index. */
    static void rename(@NotNull RepoView repoView, @NotNull FileNode root, @NotNull RepoPath source) {
        final String name = source.getName();
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Rename", "Enter the new name of '" + name + "'.", name, false, repoView.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final String newName = dialog.getText().trim();
            // A blank or unchanged name closes the dialog without scheduling anything.
            if (newName.isEmpty() || newName.equals(name)) {
                return;
            }
            // The file keeps its directory: "src/a.txt" renamed to "b.txt" gives "src/b.txt". For
            // the action, accepts keeps the repository root, which has no parent, from reaching
            // this point.
            final RepoPath target = RepoPath.child(source.requireParent(), newName);
            ActionWrapper.schedule(repoView, root, "Rename", ChangeKind.ALL, (environment, listener, options) ->
                    environment.newMoveCommand().move(source, target, listener));
        });
    }

    private static boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final DiffLocation file = commit.getOnlyFileRow();
        // The root path is refused because it has no name to change within a parent directory.
        return commit.getRootNode(false) != null && file != null && !file.getPath().isRoot();
    }
}
