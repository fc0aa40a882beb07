/*
 * Enables Rename only when exactly one node resolves. It opens a text dialog prefilled with that
 * node's current name and, on OK, passes the trimmed text to the grouping state's renameNode. Both
 * acceptance hooks go through selectedNode, so the action is enabled exactly when processEntry
 * finds a node.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rename: gives the selected group or repository the name the user enters in the repository list.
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
        final RepositoryNode node = selectedNode(commit);
        // No single node is selected, so no dialog is opened.
        if (node == null) {
            return;
        }
        // The prompt differs for a group and a repository, and the dialog starts with the current
        // name.
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Rename", node instanceof RepositoryGroup ? "Enter the name of the group."
                : "Enter the name shown for the repository.", node.getName(), false, dialogParent);
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // Surrounding spaces are dropped; a blank entry such as "  " trims to "" and leaves
            // the name unchanged.
            final String name = dialog.getText().trim();
            if (!name.isEmpty()) {
                statusActions.getState().renameNode(node, name);
            }
        });
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return selectedNode(commit) != null;
    }

    /** The group selected alone in the list, else the one repository the action works on; null for none or several. */
    @Nullable
    private RepositoryNode selectedNode(@NotNull RepositoryModel commit) {
        final RefSummary state = commit.getState();
        if (state.getRemoteCount() > 0) {
            // A group counts only as the sole group with no repository beside it; for example, one
            // group plus one repository yields null.
            return state.getRemoteCount() == 1 && state.getRefCount() == 0 ? state.getFirstRemote() : null;
        }
        // Without groups, RepositoryOpenAction's shared resolution decides; two or more
        // repositories give null.
        final Set<StoredRepository> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        return selected.size() == 1 ? selected.iterator().next() : null;
    }
}
