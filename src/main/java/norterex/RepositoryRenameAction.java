package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Rename: gives the selected repository the name the user enters in the repository list.
 */
public final class RepositoryRenameAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    private final DialogParent dialogParent;

    public RepositoryRenameAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions, @NotNull DialogParent dialogParent) {
        super(commit);
        this.statusActions = statusActions;
        this.dialogParent = dialogParent;
        setText("Rename...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryModel commit = (RepositoryModel) selection;
        final Set<Repository8> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        if (selected.size() != 1) {
            return;
        }
        final Repository8 repository = selected.iterator().next();
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Rename", "Enter the name shown for the repository.", repository.getName(), false, dialogParent);
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final String name = dialog.getText().trim();
            if (!name.isEmpty()) {
                statusActions.getState().renameNode(repository, name);
            }
        });
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return RepositoryOpenAction.selectedRepositories(commit, statusActions).size() == 1;
    }
}
