package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents the log a window loaded in the window's graph viewer: the loaded log with the roots it
 * was loaded from, and which of its refs and branches are switched on (the check marks of the
 * branches view, answered through {@link HandlerBinding}). The graph is rebuilt whenever the check
 * marks or the log settings change.
 */
public final class LogPresenter implements RefFilterModel {

    /** The settings key below which the log settings are kept. */
    private static final String LOG_SETTINGS_KEY = "settings.log";

    @NotNull
    private final CommitGraphViewer viewer;
    @Nullable
    private final ViewRefresher refresher;
    private final ChangeEventListener settingsListener = changes -> rebuild();
    private final List<Consumer<RefFilterModel>> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private FilterState state;
    @Nullable
    private ReviewContext model;
    @Nullable
    private BranchRootsModel roots;
    private boolean closed;

    /**
     * The presenter of a log window's graph.
     *
     * @param refresher tells of changed settings; the graph is rebuilt when the log settings change
     */
    @NotNull
    public static LogPresenter create(boolean logWindow, @NotNull CommitGraphViewer viewer, @NotNull NodeSettings nodeSettings,
                                      @NotNull ViewSettings settings, @NotNull LogChooserContext chooser,
                                      boolean checkStateColumn, @NotNull ViewRefresher refresher) {
        final LogPresenter presenter = new LogPresenter(viewer, refresher);
        refresher.addListener(LOG_SETTINGS_KEY, presenter.settingsListener);
        return presenter;
    }

    /**
     * The presenter of the graph of a dialog's commit list; it follows no log settings, the list
     * is refreshed by the dialog.
     *
     * @param repository the repository the list shows the log of
     */
    @NotNull
    public static LogPresenter create(boolean logWindow, @NotNull CommitGraphViewer viewer, @NotNull NodeSettings nodeSettings,
                                      @NotNull ViewSettings settings, @NotNull LogChooserContext chooser,
                                      boolean checkStateColumn, @NotNull RootedRepository repository) {
        return new LogPresenter(viewer, null);
    }

    private LogPresenter(@NotNull CommitGraphViewer viewer, @Nullable ViewRefresher refresher) {
        this.viewer = viewer;
        this.refresher = refresher;
    }

    /**
     * Takes the loaded log and the roots it was loaded from; the check marks are asked again.
     */
    public void setModel(@NotNull ReviewContext model, @NotNull BranchRootsModel roots) {
        synchronized (this) {
            this.model = model;
            this.roots = roots;
        }
        fireChanged();
    }

    /** The loaded log, null until one is set. */
    @Nullable
    public synchronized ReviewContext getModel() {
        return model;
    }

    /** The roots the loaded log was loaded from, null until a log is set. */
    @Nullable
    public synchronized BranchRootsModel getRoots() {
        return roots;
    }

    /**
     * The branch HEAD is on in the repository of the loaded log; null while none is loaded or HEAD
     * is detached.
     */
    @Nullable
    public GitRef getSelectedRef() {
        final ReviewContext loaded = getModel();
        return loaded != null ? loaded.getDiffContext().getHeadRef() : null;
    }

    @Override
    public boolean isRefVisible(@NotNull BranchTreeRef ref) {
        final FilterState current = this.state;
        return current == null || !Boolean.FALSE.equals(current.getRefVisibility().get(ref));
    }

    @Override
    @Nullable
    public Boolean getBranchState(@NotNull BranchTreeGroup branch) {
        final FilterState current = this.state;
        return current != null ? current.getBranchVisibility().get(branch) : null;
    }

    @Override
    public boolean isBranchVisible(@NotNull BranchTreeGroup branch) {
        return !Boolean.FALSE.equals(getBranchState(branch));
    }

    /**
     * Takes the check marks the user set; the graph is rebuilt with them.
     */
    @Override
    public void applyFilter(@NotNull FilterState state) {
        this.state = state;
        fireChanged();
        rebuild();
    }

    @Override
    public void addChangeListener(@NotNull Consumer<RefFilterModel> listener) {
        listeners.add(listener);
    }

    /**
     * Builds the graph anew from the loaded log, e.g. after an option of the graph changed.
     */
    public void rebuild() {
        if (!closed) {
            viewer.rebuild();
        }
    }

    /**
     * The window closes: the presenter stops listening to the settings, forgets the log and
     * rebuilds nothing any more.
     */
    public void closeAll() {
        closed = true;
        if (refresher != null) {
            refresher.removeListener(settingsListener);
        }
        listeners.clear();
        synchronized (this) {
            model = null;
            roots = null;
        }
    }

    /**
     * The refs of the loaded log were read anew; the check marks are asked again. The context of
     * another log than the loaded one is ignored.
     */
    public void update(@NotNull DiffContext diffContext) {
        final ReviewContext loaded = getModel();
        if (loaded != null && loaded.getDiffContext() == diffContext) {
            fireChanged();
        }
    }

    /**
     * Forgets the loaded log, e.g. before its graph is released; the next {@link #setModel} takes
     * a new one.
     */
    public void detach() {
        synchronized (this) {
            model = null;
            roots = null;
        }
        fireChanged();
    }

    /**
     * The graph shows other content: the views that show the check marks ask for them again.
     */
    public void refreshView() {
        if (!closed) {
            fireChanged();
        }
    }

    private void fireChanged() {
        for (Consumer<RefFilterModel> listener : listeners) {
            listener.accept(this);
        }
    }
}
