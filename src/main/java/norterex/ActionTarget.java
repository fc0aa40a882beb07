package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an action of a repository window targets: the selection with its repository graph and
 * state, the host that runs the action's operations and the parent of its dialogs.
 */
public interface ActionTarget extends SelectionEntry {

    /** The directory or branch selected in the repository tree; null while none is. */
    @Nullable
    BranchStatusHolder getSelection();

    /** The graph of the selected repository, null while none is loaded. */
    @Nullable
    RepositoryGraph getGraph();

    @NotNull
    BrowserState getBrowserState();

    @NotNull
    DialogParent getDialogParent();

    @NotNull
    OperationHost getOperationHost();

    /** Tells the user something about the target, e.g. why the action cannot run. */
    void showMessage(@NotNull String message);

    /** The repository node of the selection, null while there is none. */
    @Nullable
    default FileNode getRoot() {
        final BranchStatusHolder selection = getSelection();
        return selection != null ? selection.getFileNode() : null;
    }
}
