package norterex;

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
 * The "outgoing" pane of a Git repository tab: for each selected repository whose branch follows
 * an upstream, how many commits are not pushed yet. It follows the selection of the tab's toolbar
 * model and is rebuilt when the history settings change. Its drop handler, file actions and
 * context come from the tab's menus.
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
    private final CacheFactory2 resources;
    @NotNull
    private final DialogParent parent;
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

    public OutgoingCommitsView(@NotNull AbstractRefResolver refs, @NotNull MainSettings settings, @NotNull ViewPanelModel commands,
                               @NotNull RepositoryOptions options, @NotNull ContextDelegate delegate, @NotNull RepoContext context,
                               @NotNull ColorSettings colors, @NotNull ViewRefresher refresher, @NotNull Preferences preferences,
                               @NotNull CacheFactory2 resources, @NotNull DialogParent parent) {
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
        final BranchPanelModel model = panel;
        if (model != null) {
            for (ModelNode node : (Set<ModelNode>) model.getLocalNodes()) {
                final String row = describe(node);
                if (row != null) {
                    newRows.add(row);
                }
            }
        }
        if (newRows.equals(rows)) {
            return;
        }
        rows = newRows;
        showRows();
        for (BranchListListener listener : listeners) {
            listener.branchListChanged();
        }
    }

    /** The branches of the pane are those of the toolbar model; the pane adds none of its own. */
    @NotNull
    @Override
    public BranchList getBranchList(boolean secondary) {
        return BranchList.EMPTY;
    }

    @Override
    public void addListener(@NotNull BranchListListener listener) {
        listeners.add(listener);
    }

    /** E.g. "repo: master, 2 outgoing commits to origin/master"; null without a followed upstream. */
    @Nullable
    private static String describe(@NotNull ModelNode node) {
        final ModelEntry entry = ModelEntry.find(node);
        final TrackingState tracking = entry != null ? entry.getTree() : null;
        final RefName3 branch = node.getCurrentBranch();
        if (tracking == null || branch == null || !tracking.isTracking()) {
            return null;
        }
        final RefName3 upstream = Objects.requireNonNull(tracking.getUpstream());
        final int ahead = tracking.getAhead();
        return node.getTitle() + ": " + branch.getShortName() + ", " + (ahead == 1 ? "1 outgoing commit" : ahead + " outgoing commits")
               + " to " + upstream.getShortName();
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
