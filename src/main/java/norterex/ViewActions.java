package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a Mercurial project window that its actions work on: the selected
 * repositories and files, and which view has the focus. As the window's repository model, its
 * listeners (the actions) hear of every change of the selection. As the model of the window's
 * tool bar, the files selected in the files table are its links (e.g. the paths to copy).
 */
public final class ViewActions extends ToolbarBase {
    @NotNull
    private final HgRepositoriesView fileTable;
    @NotNull
    private final ViewModel viewModel;
    @Nullable
    private Runnable selectionListener;
    @Nullable
    private RepositoryGrouping store;
    @NotNull
    private final FocusGroupTracker tracker;

    /**
     * @param branchesView the branches view, whose selection follows the repositories'
     * @param outgoingView the outgoing commits view
     * @param viewModel    the file views of the application
     */
    public ViewActions(@NotNull HgRepositoriesView fileTable, @NotNull RefGraph branchesView, @NotNull HgOutgoingCommitsView outgoingView,
                       @NotNull FocusGroupTracker tracker, @NotNull ViewModel viewModel) {
        // The Mercurial window records no usage of its actions.
        super(null, UsageStats.createEmpty());
        this.fileTable = fileTable;
        this.viewModel = viewModel;
        this.tracker = tracker;
        fileTable.addSelectionListener(this::selectionChanged);
        final FileTable files = fileTable.getFileTable();
        if (files != null) {
            files.addSelectionListener(this::selectionChanged);
        }
        // The counts shown depend on the focused view.
        tracker.addListener(this::selectionChanged);
    }

    /** The files selected in the files table; empty until the files pane was created. */
    @NotNull
    public List getSelectedFiles() {
        final FileTable files = fileTable.getFileTable();
        return files != null ? files.getSelection() : Collections.emptyList();
    }

    /**
     * The window has no commit graph: its node is the selection of the files table, whose files
     * are the node's links; the single selected file is its branch.
     */
    @NotNull
    @Override
    public GraphNodeView getGraphNode() {
        final List files = getSelectedFiles();
        return new GraphNodeView() {
            @Nullable
            @Override
            public TimeSpanSource getBranch() {
                return files.size() == 1 && files.get(0) instanceof TimeSpanSource ? (TimeSpanSource) files.get(0) : null;
            }

            @NotNull
            @Override
            public Collection getLinks() {
                final List links = new ArrayList();
                for (Object file : files) {
                    if (file instanceof TimeSpanSource) {
                        links.add(file);
                    }
                }
                return links;
            }

            /** Files are selected: the actions on the node (e.g. the copies of their paths) take its links. */
            @Override
            public boolean isHead() {
                return !getLinks().isEmpty();
            }
        };
    }

    @NotNull
    @Override
    public ViewModel getModel() {
        return viewModel;
    }

    /** The id of the focused view, e.g. "branches"; null before a view had the focus. */
    @Nullable
    public String getFocusedView() {
        return tracker.getSelectedKey();
    }

    /** Told when the selection or the focused view changed. */
    public void setSelectionListener(@Nullable Runnable selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** The repository tree. */
    @NotNull
    public HgRepositoriesView getDirectoryView() {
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
    public List getOpenRepositories() {
        return fileTable.getRepositories();
    }

    /** The graphs of the selected repositories, for the views that show their commits. */
    @NotNull
    public Set<RepositoryGraph> getRepositories() {
        final Set<RepositoryGraph> graphs = new LinkedHashSet<>();
        for (LocalRepository repository : getSelectedLocalRepositories()) {
            final RepositoryGraph graph = repository.getGraph();
            if (graph != null) {
                graphs.add(graph);
            }
        }
        return graphs;
    }

    /** The root state of the selected repository; null unless exactly one is selected. */
    @Nullable
    public RevisionState getRevisionState() {
        final List<LocalRepository> selected = getSelectedLocalRepositories();
        return selected.size() == 1 ? selected.get(0).getRoot() : null;
    }

    /**
     * The operation state of the selected repository (e.g. unshelving); NORMAL unless exactly one
     * repository with a loaded graph is selected.
     */
    @NotNull
    @Override
    public RepositoryState getRepositoryState() {
        final Set<RepositoryGraph> graphs = getRepositories();
        return graphs.size() == 1 ? graphs.iterator().next().getState() : RepositoryState.NORMAL;
    }

    @NotNull
    private List<LocalRepository> getSelectedLocalRepositories() {
        final Set roots = fileTable.getSelectedRepositories();
        final List<LocalRepository> selected = new ArrayList<>();
        for (LocalRepository repository : (List<LocalRepository>) fileTable.getRepositories()) {
            if (roots.contains(repository.getPath())) {
                selected.add(repository);
            }
        }
        return selected;
    }

    /** Follows the store's repositories from now on, e.g. a renamed one shows its new name. */
    public void attach(@NotNull RepositoryGrouping store) {
        this.store = store;
        addListener(store);
        refreshState();
    }

    public void detach(@NotNull RepositoryGrouping store) {
        if (this.store == store) {
            removeListener(store);
            this.store = null;
        }
    }

    /** The selection or the repository list changed: the tree shows the current names, the actions are told. */
    @Override
    public void updateState() {
        fileTable.showNames();
        super.updateState();
    }

    /** Whether the window's queue is working; the views show it. */
    @Override
    public boolean isBusy() {
        return super.isBusy();
    }

    @Override
    public void setBusy(boolean busy) {
        super.setBusy(busy);
        fileTable.setBusy(busy);
    }

    /** Tells the actions the current selection. */
    public void refreshState() {
        updateState();
    }

    /** The selection or the focused view changed: the actions and the selection listener are told. */
    private void selectionChanged() {
        refreshState();
        if (selectionListener != null) {
            selectionListener.run();
        }
    }

    /** The actions' enabled state follows the selection. */
    public void updateActions() {
        refreshState();
    }
}
