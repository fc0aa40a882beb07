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
public interface ActionContext extends ActionHost, ActionMap, TreeItem, MenuContext, ActionSettings {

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

    /** The context's operations run with its executor. */
    @NotNull
    @Override
    default OperationHost getHost() {
        return getExecutor();
    }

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

    /**
     * Whether branches are selected in the branch selection.
     */
    default boolean isBranchSelection() {
        final BranchSelection selection = getSelection(true);
        return selection != null && (selection.hasLocalBranches() || selection.hasRemoteBranches());
    }

    /**
     * The only selected local branch; null when none or several are selected.
     */
    @Nullable
    default BranchItem getBranch(boolean includeRemotes) {
        final BranchSelection selection = getSelection(includeRemotes);
        if (selection == null) {
            return null;
        }
        BranchItem branch = null;
        final FileNode repository = getFileNode();
        for (Object item : selection.getSelectedItems()) {
            // A branches tree selects the branches' nodes.
            if (item instanceof GitBranchNode && repository != null) {
                item = new BranchNodeItem((GitBranchNode) item, repository);
            }
            if (item instanceof BranchItem && ((BranchItem) item).getRef().isBranch()) {
                if (branch != null) {
                    return null;
                }
                branch = (BranchItem) item;
            }
        }
        return branch;
    }

    /**
     * The ref chosen besides the branch: the only selected remote branch, otherwise the only
     * selected ref.
     */
    @Nullable
    default GitRef getRef() {
        final BranchSelection selection = getSelection(true);
        if (selection == null) {
            return null;
        }
        final GitBranchNode remote = selection.getRemoteNode();
        return remote != null ? remote.getRef() : selection.getSingleRef();
    }

    /**
     * Whether a single local branch is selected, with remote branches beside it only where
     * allowed and, for branchesOnly, nothing but branches (the branch selection holds no tags, so
     * allowTags changes nothing); if not, the message is shown when given.
     */
    default boolean requireSelection(@Nullable String message, boolean branchesOnly, boolean allowRemote, boolean allowTags) {
        final BranchSelection selection = getSelection(allowRemote);
        boolean valid = selection != null && getBranch(allowRemote) != null;
        if (valid && branchesOnly) {
            valid = selection.getSelectionCount() == selection.getLocalBranches().size() + selection.getRemoteBranches().size();
        }
        if (valid && !allowRemote) {
            valid = !selection.hasRemoteBranches();
        }
        if (!valid && message != null) {
            Dialogs.showInfo(null, "Branches", message, null, false, getDialogParent());
        }
        return valid;
    }

    /**
     * Whether a single branch is selected.
     */
    default boolean isSingle() {
        return getBranch(true) != null;
    }

    /**
     * Which kinds of operations the context allows: local ones need its repository to be usable,
     * remote ones also a remote.
     */
    @NotNull
    default SelectionContext.Access getAccess() {
        final FileNode node = getFileNode();
        final boolean local = node != null && !isUnavailable();
        final boolean remote = local && node.isRemoteEnabled();
        return new SelectionContext.Access() {
            @Override
            public boolean isLocalAllowed() {
                return local;
            }

            @Override
            public boolean isRemoteAllowed() {
                return remote;
            }
        };
    }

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

    /** The single selected commit as a list entry, null unless exactly one such entry is selected. */
    @Nullable
    default CommitItem getCommitItem() {
        final EditableCommit commit = getCommitSelection().getCommit();
        return commit instanceof CommitItem ? (CommitItem) commit : null;
    }

    /** The selected table rows. */
    @NotNull
    Selection getRowSelection();

    @NotNull
    FileSelection getFileSelection();

    @NotNull
    @Override
    BrowserState getBrowserState();

    /** The repository of the context: its graph, null when none is selected. */
    @Nullable
    @Override
    default RepositoryRoot getRepository() {
        return getGraph();
    }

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
    Set<StoredRepository> getFileNodes();

    @NotNull
    Collection<RepositoryGraph> getRepositories();

    @Nullable
    @Override
    RepositoryGraph getGraph();

    /**
     * The single repository the context is about, null without one.
     */
    @Nullable
    RootedRepository getPath();

    @NotNull
    Supplier<RepoInfo> getRepoInfo();

    /**
     * The working copy of the repository the context is about.
     */
    @NotNull
    WorkingCopyContext getRepoContext();

    @NotNull
    RepoState getRepoState();

    /**
     * The state of the single selected working tree entry, e.g. whether it is conflicted.
     */
    @NotNull
    default SelectedEntryState getEntryState() {
        return SelectedEntryState.of(this);
    }

    /**
     * The state of the repository's head revision and working tree.
     */
    @NotNull
    HeadStatus getStatus();

    /**
     * The entries of the working tree view the context's actions apply to, with their states.
     */
    @NotNull
    WorkingTreeSelection getState();
}
