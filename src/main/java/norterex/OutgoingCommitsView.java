package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ContextDelegate;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;

/**
 * The "outgoing" pane of a Git repository tab, its journal: for each selected repository whose
 * branch follows an upstream, how many commits are not pushed yet, and a row for each of them.
 * The branch is the one selected in the Branches view of a single repository, else the current
 * one. It follows the selection of the tab's toolbar model and is rebuilt when the history
 * settings change. The commits selected in its table are the entries of the secondary branch
 * list, which the actions of its menu (the drop handler, in the pane's context) work on.
 */
public final class OutgoingCommitsView implements BranchListSource, ContextListener {

    @NotNull
    private final AbstractRefResolver refs;
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final ViewPanelModel commands;
    @NotNull
    private final RepositoryOptions options;
    @NotNull
    private final ContextDelegate delegate;
    @NotNull
    private final RepoContext context;
    @NotNull
    private final ColorSettings colors;
    @NotNull
    private final ViewRefresher refresher;
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final BusyCursors resources;
    @NotNull
    private final DialogParent parent;
    @NotNull
    private final BranchViewBase branchesView;
    private final List<BranchListListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> fileActions = new ArrayList<>();
    @Nullable
    private MenuContributor dropHandler;
    @Nullable
    private ActionContext actionContext;
    @Nullable
    private BranchPanelModel panel;
    @Nullable
    private Table table;
    @NotNull
    private List<String> rows = Collections.emptyList();
    /** The entry of each row; null for a repository's row. */
    @NotNull
    private List<JournalEntry> entries = Collections.emptyList();
    @NotNull
    private List<JournalEntry> selection = Collections.emptyList();
    /** The branch last selected alone in the Branches view, and its repository. */
    @Nullable
    private GitRef branch;
    @Nullable
    private Path branchRepository;

    public OutgoingCommitsView(@NotNull AbstractRefResolver refs, @NotNull MainSettings settings, @NotNull ViewPanelModel commands,
                               @NotNull RepositoryOptions options, @NotNull ContextDelegate delegate, @NotNull RepoContext context,
                               @NotNull ColorSettings colors, @NotNull ViewRefresher refresher, @NotNull Preferences preferences,
                               @NotNull BusyCursors resources, @NotNull DialogParent parent, @NotNull BranchViewBase branchesView) {
        this.refs = refs;
        this.settings = settings;
        this.commands = commands;
        this.options = options;
        this.delegate = delegate;
        this.context = context;
        this.colors = colors;
        this.refresher = refresher;
        this.preferences = preferences;
        this.resources = resources;
        this.parent = parent;
        this.branchesView = branchesView;
    }

    /** The pane under the id; its table shows the outgoing commits of the selection. */
    @NotNull
    public FocusablePane getPanel(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, "Outgoing", tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite composite) {
                final Table created = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
                table = created;
                resources.attach(created);
                created.addListener(SWT.Selection, event -> select());
                created.addListener(SWT.MenuDetect, event -> {
                    if (dropHandler != null) {
                        PopupMenus.showAtControl(dropHandler, created.toControl(event.x, event.y), created);
                    }
                });
                showRows();
                return created;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return table != null ? Collections.singleton(table) : Collections.emptySet();
            }
        };
    }

    /** Follows the toolbar model's selection from now on. */
    public void bind(@NotNull BranchPanelModel panel) {
        this.panel = panel;
        panel.addListener(this);
        contextChanged();
    }

    /** The drop handler of the table. */
    public void addActions(@NotNull MenuContributor dropHandler) {
        this.dropHandler = dropHandler;
    }

    /** The file actions the table's menu offers. */
    public void addActions(@NotNull Collection actions) {
        fileActions.clear();
        fileActions.addAll(actions);
    }

    /** The context the actions of the pane run in. */
    public void addActions(@NotNull ActionContext context) {
        this.actionContext = context;
    }

    @Nullable
    public ActionContext getActionContext() {
        return actionContext;
    }

    @Nullable
    public MenuContributor getDropHandler() {
        return dropHandler;
    }

    @NotNull
    public List<Object> getFileActions() {
        return Collections.unmodifiableList(fileActions);
    }

    /** The selection or the settings changed: the rows are worked out again. */
    @Override
    public void contextChanged() {
        final List<String> newRows = new ArrayList<>();
        final List<JournalEntry> newEntries = new ArrayList<>();
        final BranchPanelModel model = panel;
        if (model != null) {
            // the model reads the Branches view's selection only while that view is focused; the
            // flat state holds the branches of subtrees too
            if (model.isBranches()) {
                final List<GitBranchNode> selected = model.getTreeState(true).getLocalBranches();
                branch = model.getSingleSelection() != null && selected.size() == 1 ? selected.get(0).getRef() : null;
                branchRepository = model.getSingleSelection() != null ? model.getSingleSelection().getPath() : null;
            }
            for (ModelNode node : (Set<ModelNode>) model.getLocalNodes()) {
                describe(node, branch != null && node.getPath().equals(branchRepository) ? branch : node.getCurrentBranch(), newRows, newEntries);
            }
        }
        if (newRows.equals(rows)) {
            return;
        }
        rows = newRows;
        entries = newEntries;
        selection = Collections.emptyList();
        showRows();
        for (BranchListListener listener : listeners) {
            listener.branchListChanged();
        }
    }

    /**
     * The primary list holds the branches of the repository the Branches view shows, HEAD's among
     * them (Rebase HEAD To... rebases it onto its upstream); the secondary list holds the selected
     * commits as its entries.
     */
    @NotNull
    @Override
    public BranchList getBranchList(boolean secondary) {
        final BranchSnapshot snapshot = branchesView.getSnapshot();
        return secondary ? new BranchList(Collections.emptyList(), selection) : snapshot != null ? new BranchList(snapshot.getBranches()) : BranchList.EMPTY;
    }

    /** The rows selected in the table changed: so did the entries of the secondary list. */
    private void select() {
        final List<JournalEntry> selected = new ArrayList<>();
        for (int index : Objects.requireNonNull(table).getSelectionIndices()) {
            if (index < entries.size() && entries.get(index) != null) {
                selected.add(entries.get(index));
            }
        }
        selection = selected;
        for (BranchListListener listener : listeners) {
            listener.branchListChanged();
        }
    }

    @Override
    public void addListener(@NotNull BranchListListener listener) {
        listeners.add(listener);
    }

    /**
     * E.g. "repo: master, 2 outgoing commits to origin/master", then a row with the subject of each
     * of those commits, newest first; no row without a followed upstream.
     */
    private static void describe(@NotNull ModelNode node, @Nullable GitRef branch, @NotNull List<String> rows, @NotNull List<JournalEntry> entries) {
        final ModelEntry entry = ModelEntry.find(node);
        final RepositoryFacade repository = node.getRepository();
        if (entry == null || branch == null || repository == null) {
            return;
        }
        entry.getState().execute(graph -> {
            final RefTrackingInfo tracking = graph.infoOf(branch);
            final GitRef upstream = tracking != null ? tracking.getUpstream() : null;
            final CommitId local = graph.commitOf(branch);
            final CommitId remote = upstream != null ? graph.commitOf(upstream) : null;
            if (local == null || remote == null) {
                return null;
            }
            final List<CommitId> outgoing = new ArrayList<>();
            CommitWalker.collectDivergence(local, remote, outgoing, new ArrayList(), graph);
            rows.add(node.getTitle() + ": " + branch.getShortName() + ", " + (outgoing.size() == 1 ? "1 outgoing commit" : outgoing.size() + " outgoing commits")
                     + " to " + upstream.getShortName());
            entries.add(null);
            for (CommitId commit : outgoing) {
                final GitCommitInfo info = repository.getRepository().findCommit(commit);
                rows.add("    " + (info != null ? info.getSubject() : "") + " (" + CommitIdFormat.shorten(commit) + ")");
                // not pushed, so from no remote; a commit of a subtree's history goes to that subtree
                final BranchStatus status = graph.statusOf(commit);
                final RepoPath subtree = status.getSubtreePath(true);
                entries.add(new JournalEntry(commit, null, subtree != null ? subtree : RepoPath.ROOT, status, false, Collections.emptyList()));
            }
            return null;
        });
    }

    private void showRows() {
        final Table shown = table;
        if (shown == null || shown.isDisposed()) {
            return;
        }
        shown.removeAll();
        for (String row : rows) {
            new TableItem(shown, SWT.NONE).setText(row);
        }
    }
}
