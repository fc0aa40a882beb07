package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an action works on and with: the current selection and repository state of a view, its
 * registered actions, and the host that runs operations and tasks and shows dialogs.
 */
public interface ActionContext extends ActionHost, ActionMap {

    // --- registered actions ---

    @Nullable
    ActionBase getAction(@NotNull Action action);

    /**
     * The enclosing context, e.g. the window's context for a view's context.
     */
    @NotNull
    ActionContext getContext();

    // --- host ---

    @NotNull
    OperationHost getExecutor();

    @NotNull
    @Override
    DialogParent getDialogParent();

    @NotNull
    Display getDisplay();

    void showMessage(@NotNull String message);

    boolean isRunning();

    /**
     * True while the repository of the context cannot be used, e.g. while it is being loaded.
     */
    boolean isUnavailable();

    // --- selection ---

    /**
     * What is selected in the working tree view: its entries with their states and the selected
     * repository node.
     */
    @NotNull
    WorkingTreeSelection getSelection();

    @Nullable
    BranchSelection getSelection(boolean includeRemotes);

    @NotNull
    Set getSelectedItems();

    @NotNull
    RevisionSelectionState getSelectionState();

    /** The files and revisions selected in a log window. */
    @NotNull
    LogFileSelection getLogFileSelection();

    /** The history commits selected, for actions that rewrite them. */
    @NotNull
    CommitSelection getCommitSelection();

    /** The selected table rows. */
    @NotNull
    Selection getRowSelection();

    @NotNull
    FileSelection getFileSelection();

    @NotNull
    BrowserState getBrowserState();

    @NotNull
    ActionTarget getSelectionTarget();

    @Nullable
    ActionTarget getTarget();

    @Nullable
    BranchNode getBranchNode();

    @NotNull
    Supplier<BranchSelection> getBranchHolder();

    @NotNull
    RemoteSelector getRemoteNode();

    @NotNull
    ShelfList getShelfInfo();

    // --- repositories ---

    /**
     * The root node of the repository the context is about, null without one.
     */
    @Nullable
    FileNode getFileNode();

    @NotNull
    Set<FileNode> getRepoRoots();

    @NotNull
    Set<Repository8> getFileNodes();

    @NotNull
    Collection<RepositoryGraph> getRepositories();

    @Nullable
    RepositoryGraph getGraph();

    @Nullable
    RepositoryInfo getPath();

    @NotNull
    Supplier<RepoInfo> getRepoInfo();

    /**
     * The working copy of the repository the context is about.
     */
    @NotNull
    WorkingCopyContext getRepoContext();

    @NotNull
    RepoState getRepoState();

    @NotNull
    RepoStatus getStatus();

    /**
     * The entries of the working tree view the context's actions apply to, with their states.
     */
    @NotNull
    WorkingTreeSelection getState();
}
