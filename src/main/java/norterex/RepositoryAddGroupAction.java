/*
 * Asks the user for a group name in a text dialog and adds a group with that name to the
 * repository grouping. The action is enabled for every selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Add Group: adds a group with the name the user enters to the repository list.
 */
public final class RepositoryAddGroupAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    private final DialogParent dialogParent;

    public RepositoryAddGroupAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions, @NotNull DialogParent dialogParent) {
        super(commit);
        this.statusActions = statusActions;
        this.dialogParent = dialogParent;
        setText("Add Group...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // accepts ignores its argument and returns true, so the action never gets disabled.
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryModel commit = (RepositoryModel) selection;
        // The dialog starts with an empty text.
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Add Group", "Enter the name of the new group.", "", false, dialogParent);
        dialog.open(option -> {
            // Any choice other than OK, such as cancel, leaves the grouping unchanged.
            if (option != AbstractDialog.OK) {
                return;
            }
            final String name = dialog.getText().trim();
            // The name is trimmed first, so a name of only spaces adds no group.
            if (!name.isEmpty()) {
                // The group is added with null as its second argument.
                statusActions.getState().addGroup(name, null);
            }
        });
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return true;
    }
}
