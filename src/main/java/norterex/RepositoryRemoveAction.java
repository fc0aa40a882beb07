/*
 * Offers Remove when the selection holds groups or repositories, asks a confirmation question that
 * fits what is selected, and on OK closes the selected repositories and then removes them and the
 * groups from the grouping state. isAcceptable and isMatching share the same accepts check.
 * selectedRepositories resolves the repositories differently depending on whether groups are
 * selected.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Remove: removes the selected repositories from the repository list after asking; their files stay.
 * A removed group's repositories and groups move one level up.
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
        final Set<RepositoryGroup> groups = commit.getState().getRemotes();
        final Set<StoredRepository> selected = selectedRepositories(commit);
        // With nothing to remove, no dialog is shown at all.
        if (selected.isEmpty() && groups.isEmpty()) {
            return;
        }
        // Example: no repositories and one group names that group in the question; one group plus
        // two repositories asks about "groups and repositories"; repositories alone asks about
        // "repositories".
        final String question = selected.isEmpty() && groups.size() == 1 ? "Do you want to remove the group '" + commit.getState().getFirstRemote().getName() + "' from the list?"
                : "Do you want to remove the selected " + (groups.isEmpty() ? "repositories" : "groups and repositories") + " from the list?";
        new ConfirmDialog("sgRepositoryRemoveConfirm", "Remove", question,
                "Only the entries of the list are removed; the repositories stay on disk.", "Remove", false, dialogParent)
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        // Closing comes first, while the repositories are still listed in the
                        // state, and removal follows in the same callback.
                        statusActions.closeRepositories(selected);
                        statusActions.getState().removeRepositoriesAndGroups(selected, groups);
                    }
                });
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        // True when at least one group is selected or the resolved repository set is not empty.
        return commit.getState().getRemoteCount() > 0 || !selectedRepositories(commit).isEmpty();
    }

    /** With groups selected, only the repositories selected beside them; else those the action works on. */
    @NotNull
    private Set<StoredRepository> selectedRepositories(@NotNull RepositoryModel commit) {
        return commit.getState().getRemoteCount() > 0 ? commit.getState().getRefs() : RepositoryOpenAction.selectedRepositories(commit, statusActions);
    }
}
