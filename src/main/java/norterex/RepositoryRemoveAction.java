package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Remove: removes the selected repositories from the repository list after asking; their files stay.
 */
public final class RepositoryRemoveAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    private final ActionSettings actionSettings;
    private final DialogParent dialogParent;

    public RepositoryRemoveAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions, @NotNull ActionSettings actionSettings, @NotNull DialogParent dialogParent) {
        super(commit);
        this.statusActions = statusActions;
        this.actionSettings = actionSettings;
        this.dialogParent = dialogParent;
        setText("Remove");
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
        if (selected.isEmpty()) {
            return;
        }
        new ConfirmDialog("sgRepositoryRemoveConfirm", "Remove", "Do you want to remove the selected repositories from the list?",
                "Only the entries of the list are removed; the repositories stay on disk.", "Remove", false, dialogParent)
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        statusActions.closeRepositories(selected);
                        statusActions.getState().removeRepositoriesAndGroups(selected, Collections.emptySet());
                    }
                });
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }
}
