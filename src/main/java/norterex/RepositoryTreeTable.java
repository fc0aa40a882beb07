package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories tree of a Git repository tab: the groups and repositories of the workspace, in
 * which the repositories the tab has open carry the model node of their working tree. The tab's
 * keys are its open repositories. The tree itself is a {@link TreeViewer}; this class adds what
 * the tab and its panes ask of it: opening and closing repositories, the selection, the context
 * menu and the default actions.
 */
public final class RepositoryTreeTable implements RepositoryTree, ChangeEventListener {

    /** Sorts the nodes as {@link RepositoryComparator} sorts their groups and repositories. */
    static final NodeSorting REPOSITORY_ORDER = (a, b) -> RepositoryComparator.INSTANCE.compare(a.getNode(), b.getNode());

    @NotNull
    private final Viewer viewer;
    @NotNull
    private final SelectionResolver resolver;
    @NotNull
    private final FilteredFileModel fileFilter;
    @NotNull
    private final RepositoryGrouping statusModel;
    @NotNull
    private final RootHandler<RepoModel> tracker;
    @NotNull
    private final RecentStore logModel;
    @NotNull
    private final com.miratra.norterex.RepositorySettings repositorySettings;
    @NotNull
    private final Redraws redraws;
    @NotNull
    private final NodeStore nodeStore;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final Set<ActionBase> hiddenActions = new LinkedHashSet<>();
    @Nullable
    private ContextMenuBuilder contextMenu;
    /** A context menu that lays out the tool actions itself; it wins over {@link #contextMenu}. */
    @Nullable
    private MenuSource menuSource;
    @NotNull
    private List<ToolAction> toolActions = Collections.emptyList();
    @Nullable
    private BranchPanelModel controller;
    private boolean initialized;
    private boolean disposed;
    @NotNull
    private java.util.function.Supplier<List> fileSelection = Collections::emptyList;

    public RepositoryTreeTable(@NotNull SelectionResolver resolver, @NotNull FilteredFileModel fileFilter, @NotNull RepositoryGrouping statusModel,
                               @NotNull RootHandler<RepoModel> tracker, @NotNull RecentStore logModel, boolean useTooltip,
                               @NotNull com.miratra.norterex.RepositorySettings repositorySettings) {
        this(resolver, fileFilter, statusModel, tracker, logModel, useTooltip, repositorySettings, new Redraws(), new NodeStore(tracker));
    }

    private RepositoryTreeTable(@NotNull SelectionResolver resolver, @NotNull FilteredFileModel fileFilter, @NotNull RepositoryGrouping statusModel,
                                @NotNull RootHandler<RepoModel> tracker, @NotNull RecentStore logModel, boolean useTooltip,
                                @NotNull com.miratra.norterex.RepositorySettings repositorySettings, @NotNull Redraws redraws, @NotNull NodeStore nodeStore) {
        this.resolver = resolver;
        this.fileFilter = fileFilter;
        this.statusModel = statusModel;
        this.tracker = tracker;
        this.logModel = logModel;
        this.repositorySettings = repositorySettings;
        this.redraws = redraws;
        this.nodeStore = nodeStore;
        this.viewer = new Viewer(new Cells(resolver), REPOSITORY_ORDER, statusModel, nodeStore, redraws, useTooltip, RepositoryViewKind.main);
    }

    // RepositoryTree

    @NotNull
    @Override
    public TreeViewer getView() {
        return viewer;
    }

    @Override
    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isDisposed() {
        return disposed || viewer.isDisposed();
    }

    @Nullable
    @Override
    public SelectableItem getSelectedNode() {
        if (viewer.getTreeAdapter() == null) {
            return null;
        }
        final RepositoryTreeNode node = viewer.getActiveNode();
        final Object data = node != null ? node.getData() : null;
        return data instanceof SelectableItem ? (SelectableItem) data : null;
    }

    @NotNull
    @Override
    public Set getSelectedNodes() {
        return viewer.getTreeAdapter() != null ? viewer.collectSelectedNodes() : Collections.emptySet();
    }

    /** The working tree entries selected in the tab's files pane. */
    @NotNull
    @Override
    public List getSelectedRefs() {
        return fileSelection.get();
    }

    /** Where the tab's files pane hands its selected working tree entries. */
    public void setFileSelection(@NotNull java.util.function.Supplier<List> fileSelection) {
        this.fileSelection = fileSelection;
    }

    /** The models of the open repositories whose working tree model has one. */
    @NotNull
    @Override
    public List getChildren() {
        final List models = new ArrayList();
        for (Object data : viewer.getItems()) {
            final RepoModel model = data instanceof ModelNode ? ((ModelNode) data).getRepoModel() : null;
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    /** The working tree models of the selected open repositories, in the order of the tree. */
    @NotNull
    public List getSelectedItems() {
        return new ArrayList(getSelectedPaths());
    }

    // What the tab asks

    /** Sets up the tree before it is filled; the tree follows the grouping from now on. */
    public void init() {
        initialized = true;
        if (viewer.getTreeAdapter() != null) {
            viewer.rebuild();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The groups and repositories to show at the top: the whole workspace grouping. */
    public void setRoots(@NotNull RepositoryGrouping roots) {
        viewer.rootNode.update(roots);
        if (initialized && viewer.getTreeAdapter() != null) {
            viewer.rebuild();
        }
    }

    /** The tree the repositories are shown in; its control exists after registerControl. */
    @NotNull
    public TreeViewer getRoot() {
        return viewer;
    }

    /** The toolbar model that follows the tree's selection. */
    public void setController(@NotNull BranchPanelModel controller) {
        this.controller = controller;
    }

    @Nullable
    public BranchPanelModel getController() {
        return controller;
    }

    /** Creates the tree's control; the result holds the controls that take the focus. */
    @NotNull
    public Set registerControl(@NotNull Composite composite) {
        final Set controls = viewer.createControl(composite);
        viewer.addTreeListener(table -> fireChanged());
        final Tree tree = viewer.getTreeAdapter().getTree();
        tree.addListener(SWT.MenuDetect, event -> showContextMenu(tree));
        return controls;
    }

    /** The file filters new working tree models of opened repositories are built with. */
    public void setup(@NotNull FileFilters fileFilters) {
        nodeStore.fileFilters = fileFilters;
    }

    /** The open repositories. */
    @NotNull
    public Set getSelectedKeys() {
        return viewer.getOpenRepositories();
    }

    /** Opens the repositories, closing the others; the result holds the newly opened ones whose folder is gone. */
    @NotNull
    public Set toggle(@NotNull Set repositories) {
        // A rebuild still pending is applied first, and a repository just added to the grouping gets its
        // node at once (the tree's updater adds it only later, on the UI thread's queue).
        viewer.flushUpdates();
        viewer.rootNode.update(viewer.repositoryManager);
        return viewer.openRepositories(repositories);
    }

    /** Selects the nodes of the repositories in the tree. */
    public void addKeys(@NotNull Set repositories) {
        // A rebuild still pending is applied first, so that the repositories have their rows.
        viewer.flushUpdates();
        viewer.selectItems(repositories);
    }

    /** Closes the given open repositories. */
    public void replaceKeys(@NotNull Set repositories) {
        final Set open = new LinkedHashSet(repositories);
        open.retainAll(viewer.getOpenRepositories());
        if (!open.isEmpty()) {
            viewer.closeRepositories(open);
        }
    }

    /** Rebuilds the tree from the grouping. */
    public void refresh() {
        viewer.rebuild();
    }

    /** The model nodes of the selected open repositories. */
    @NotNull
    public Set getSelectedPaths() {
        final Set result = new LinkedHashSet();
        for (RepositoryTreeNode node : (Set<RepositoryTreeNode>) getSelectedNodes()) {
            final Object data = node.getData();
            if (data != null) {
                result.add(data);
            }
        }
        return result;
    }

    /** The branches among the selected entries. */
    @NotNull
    public List getSelectedBranchNodes() {
        final List branches = new ArrayList();
        for (Object data : getSelectedPaths()) {
            if (data instanceof BranchItem) {
                branches.add(data);
            }
        }
        return branches;
    }

    /** The context menu of the tree and the tool actions it offers after its own items. */
    public void addListener(@NotNull ContextMenuBuilder menu, @NotNull List<ToolAction> tools) {
        this.contextMenu = menu;
        this.toolActions = new ArrayList<>(tools);
    }

    /**
     * The context menu of the tree, filled anew each time it is shown; it places the tool actions
     * itself, so they are not added after its items.
     */
    public void addListener(@NotNull MenuSource menu, @NotNull List<ToolAction> tools) {
        this.menuSource = menu;
        this.toolActions = new ArrayList<>(tools);
    }

    /** Leaves the action out of the tree's context menu. */
    public void removeAction(@Nullable ActionBase action) {
        if (action != null) {
            hiddenActions.add(action);
        }
    }

    /** Runs on double click or return on a repository. */
    public void setDefaultAction(@Nullable ActionBase action) {
        if (action != null) {
            viewer.select(action);
        }
    }

    /** Handles double click or return first, for a top-level repository, e.g. to solve its conflicts. */
    public void addListener(@NotNull ActionBase action) {
        viewer.selectWhere(action, true);
    }

    /** A preference changed: the rows are drawn again. */
    @Override
    public void event(@NotNull Set changes) {
        redraws.fire();
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        viewer.closeAll();
        listeners.clear();
    }

    @NotNull
    public FilteredFileModel getFileFilter() {
        return fileFilter;
    }

    @NotNull
    public RecentStore getLogModel() {
        return logModel;
    }

    @NotNull
    public com.miratra.norterex.RepositorySettings getRepositorySettings() {
        return repositorySettings;
    }

    private void fireChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private void showContextMenu(@NotNull Tree tree) {
        if (menuSource != null) {
            final MenuSource source = menuSource;
            final Menu menu = new ActionMenuBuilder(false, tree.getShell()).getMenu();
            source.populate(menu, null);
            // The source releases what it made for the menu once the menu is closed.
            menu.addListener(SWT.Hide, event -> tree.getDisplay().asyncExec(() -> {
                source.menuDisposed(menu);
                menu.dispose();
            }));
            menu.setVisible(true);
            return;
        }
        if (contextMenu == null) {
            return;
        }
        final ActionMenuBuilder builder = new ActionMenuBuilder(false, tree.getShell());
        contextMenu.fillMenu(builder);
        for (ToolAction action : toolActions) {
            if (!hiddenActions.contains(action)) {
                builder.addItem(action);
            }
        }
        final Menu menu = builder.disposeIfEmpty();
        if (menu != null) {
            menu.setVisible(true);
        }
    }

    /** The tree of groups and repositories; the main window's repository list is one too. */
    static class Viewer extends TreeViewer {
        Viewer(@NotNull RepositoryNodeRenderer cells, @NotNull NodeSorting sorting, @NotNull RepositoryGrouping grouping,
               @NotNull NodeDataStore store, @NotNull RedrawEventSource redraws, boolean useTooltip, @NotNull RepositoryViewKind kind) {
            super(cells, sorting, grouping, store, redraws, useTooltip, kind);
        }

        @Override
        protected void setRootNode(@Nullable RepositoryTreeNode node) {
            selectNode(node);
        }

        @Override
        protected void attachData(Object o) {
        }

        @Override
        protected void detachData(Object o) {
        }

        /** A repository's working tree model has no repositories below it in this tree. */
        @Override
        protected Collection getChildData(Object o) {
            return Collections.emptyList();
        }

        /**
         * A repository whose folder is gone (the data is its model's root node): the tab that opens
         * it asks whether to remove it. The main window's list does not ask.
         */
        @Override
        protected boolean isExpandable(Object o) {
            return o instanceof FileNode && !Files.isDirectory(((FileNode) o).getFile());
        }
    }

    /** Writes a node's name and, for an open repository, its current branch. */
    private static final class Cells implements RepositoryNodeRenderer {
        @NotNull
        private final SelectionResolver resolver;

        Cells(@NotNull SelectionResolver resolver) {
            this.resolver = resolver;
        }

        @Nullable
        @Override
        public EventHandler createView(@NotNull RepositoryTreeNode node, @NotNull CellContext context) {
            return null;
        }

        @Override
        public void bindView(@NotNull RepositoryTreeNode node, @NotNull CellContext context, @NotNull Renderer renderer,
                             @NotNull java.util.Map openNodes, boolean showTooltip) {
            updateNode(node, renderer);
        }

        @Override
        public void updateNode(@NotNull RepositoryTreeNode node, @NotNull Renderer renderer) {
            renderer.setBold(node.getGroup() != null);
            renderer.append(node.getText());
            renderer.setBold(false);
            final Object data = node.getData();
            final CommitId head = data instanceof FileNode ? ((FileNode) data).getHeadCommit() : null;
            if (head == null || ((FileNode) data).getRepository() == null) {
                return;
            }
            final String branch = resolver.getBranchName(data, head);
            if (branch != null) {
                renderer.append(" [" + branch + "]");
            }
        }
    }

    /** The listeners that draw the tree again. */
    static final class Redraws implements RedrawEventSource {
        private final List<RedrawListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addRedrawListener(@NotNull RedrawListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeRedrawListener(@NotNull RedrawListener listener) {
            listeners.remove(listener);
        }

        void fire() {
            for (RedrawListener listener : listeners) {
                listener.scheduleRedraw();
            }
        }
    }

    /**
     * The working tree models of the open repositories, one per repository directory: the root
     * handler opens the model of a repository's root and looks after it while it is open.
     */
    private static final class NodeStore implements NodeDataStore {
        @NotNull
        private final RootHandler<RepoModel> roots;
        @NotNull
        FileFilters fileFilters = FileFilters.DEFAULT;
        private final Set registered = new LinkedHashSet();

        NodeStore(@NotNull RootHandler<RepoModel> roots) {
            this.roots = roots;
        }

        /** The root node of the repository's model, opened for it. */
        @NotNull
        @Override
        public Object obtainData(@NotNull Object key, @Nullable Object oldData) {
            return oldData != null ? oldData : ModelNode.createRoot((Path) key, roots.openRoot((Path) key, null), fileFilters);
        }

        /** A newly opened repository: its model is added as root, which refreshes it. */
        @Override
        public void registerData(@NotNull Object data) {
            registered.add(data);
            final RepoModel model = ((ModelNode) data).getRepoModel();
            if (model != null) {
                roots.addRoot(model);
            }
        }

        /** An open repository, shown again: its root is scanned for what it holds now. */
        @Override
        public void updateData(@NotNull Object data) {
            registered.add(data);
            final RepoModel model = ((ModelNode) data).getRepoModel();
            if (model != null) {
                roots.scanRoot(model);
            }
        }

        @Override
        public void releaseData(@NotNull Object data) {
            registered.remove(data);
            final RepoModel model = ((ModelNode) data).getRepoModel();
            if (model != null) {
                roots.removeRoot(model);
            }
        }
    }
}
