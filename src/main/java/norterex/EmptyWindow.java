package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.NorteRexHost;

/**
 * A main window that starts without repositories; repositories are added to its project view
 * later.
 */
final class EmptyWindow extends ProjectTreeNode {
    @NotNull
    private final ProjectView view;
    private final boolean local;

    EmptyWindow(@NotNull NorteRexHost context, boolean local) {
        super(context);
        this.local = local;
        this.view = new RepositoryTab(context.getActionRegistry(), this);
    }

    @NotNull
    @Override
    public ProjectView getView() {
        return view;
    }

    @Override
    public void open() {
        getShell().open();
        view.activate();
    }

    /** Busy while the view may not be closed, e.g. during an operation. */
    @Override
    public boolean isBusy() {
        return !canClose();
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @NotNull
    @Override
    public Set getRepositories() {
        return new HashSet(view.getItems());
    }

    @Override
    public void addRepositories(@NotNull Set repositories, boolean select, boolean activate) {
        view.select(repositories, select, activate);
    }

    @NotNull
    @Override
    public ContentState getContentState() {
        return view.getItems().isEmpty() ? ContentState.EMPTY : ContentState.READY;
    }

    @Override
    public void closeRepositories(@NotNull Set repositories, boolean force, boolean exit) {
        final Set remaining = getRepositories();
        remaining.removeAll(repositories);
        view.setSelection(remaining);
    }

    @Override
    public RepositoryModel getRepositoryModel() {
        return view.getModel();
    }
}
