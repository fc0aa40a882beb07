package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a Mercurial project window that its actions work on: the selected
 * repositories and files, and which view has the focus.
 */
public final class ViewActions {
    @NotNull
    private final FileTable2 fileTable;
    @Nullable
    private Runnable selectionListener;
    @Nullable
    private RepositoryStore store;
    private boolean busy;

    /**
     * @param branchesView the branches view, whose selection follows the repositories'
     * @param outgoingView the outgoing commits view
     */
    public ViewActions(@NotNull FileTable2 fileTable, @NotNull RefGraph branchesView, @NotNull CommitListView2 outgoingView,
                       @NotNull FocusGroupTracker tracker) {
        this.fileTable = fileTable;
        fileTable.addSelectionListener(this::refreshState);
        // The counts shown depend on the focused view.
        tracker.addListener(this::refreshState);
    }

    /** Told when the selection or the focused view changed. */
    public void setSelectionListener(@Nullable Runnable selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** The repository tree. */
    @NotNull
    public FileTable2 getDirectoryView() {
        return fileTable;
    }

    /** The files table; null until the files pane was created. */
    @Nullable
    public FileTable getFileView() {
        return fileTable.getFileTable();
    }

    /** The roots of the selected repositories. */
    @NotNull
    public Set getSelectedRepositories() {
        return fileTable.getSelectedRepositories();
    }

    /** The open repositories. */
    @NotNull
    public List getRepositories() {
        return fileTable.getRepositories();
    }

    /** Follows the store's repositories from now on. */
    public void attach(@NotNull RepositoryStore store) {
        this.store = store;
        refreshState();
    }

    public void detach(@NotNull RepositoryStore store) {
        if (this.store == store) {
            this.store = null;
        }
    }

    /** Whether the window's queue is working; the views show it. */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        fileTable.setBusy(busy);
    }

    /** Tells the listener the current selection. */
    public void refreshState() {
        if (selectionListener != null) {
            selectionListener.run();
        }
    }

    /** The actions' enabled state follows the selection. */
    public void updateActions() {
        refreshState();
    }
}
