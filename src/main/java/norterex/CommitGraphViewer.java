package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the commit graph of its host's current review context in a graph panel. It refreshes the
 * panel's rows from the context's graph, keeps the parent-sort and include-merges choices of the
 * graph, and reveals commits among the shown rows. While updating, refreshes wait until the update
 * ends; after release nothing is shown any more.
 */
public class CommitGraphViewer implements RevealSource {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.graph.viewer");

    @NotNull
    private final NodeCacheHolder host;
    @Nullable
    private Runnable reloader;
    @NotNull
    private GraphController panel;
    @NotNull
    private final StatLogger statLogger;
    private final Choice<SortMode> sortModel = new Choice<>(SortMode.PRIMARY_PARENTS_FIRST);
    @NotNull
    private TreeWalkContext includeMerges = TreeWalkContext.DEFAULT;
    @Nullable
    private FilterRequest filter;
    /** The search the shown rows are filtered with, null where the graph has none. */
    @Nullable
    private final TreeModel search;
    private boolean firstParentsOnly;
    /** Identifies the graph shown; replaced whenever other content is shown. */
    @NotNull
    private SetDescriptor target = new SetDescriptor(Collections.emptySet());
    @Nullable
    private GraphModel shown;
    /** How the log keeps the working tree; null where the graph shows none. */
    @Nullable
    private final WorkingTreeSettings workingTree;
    /** The row of the working tree above the current commit, while one is shown. */
    @Nullable
    private LogGraphCommit workingTreeRow;
    @Nullable
    private RootedRepository scopeRepository;
    private int scopeDepth;
    private boolean started;
    private boolean released;
    private boolean updating;
    /** The update asked for while updating, run when the update ends. */
    @Nullable
    private GraphUpdateMode pendingMode;

    /**
     * Only the host, the panel, the logger and the working tree settings are used here. The Object
     * parameters are passed in different types by the two creators (the log window's GraphViewer
     * and CommitListPanel).
     */
    public CommitGraphViewer(boolean defaultMode, @NotNull NodeCacheHolder host, @Nullable ViewSettings settings,
                             Object filterSource, @NotNull GraphController panel, ValueLookup linkProvider,
                             Object appContext, boolean enabled, @Nullable ItemSource itemSource,
                             Object nodeOptions, Object refresher, @NotNull StatLogger statLogger,
                             ClientEnvironmentFactory environmentProvider, Object taskRunner,
                             Object fileContentsProvider) {
        this.host = host;
        this.panel = panel;
        this.statLogger = statLogger;
        this.search = filterSource instanceof TreeModel ? (TreeModel) filterSource : null;
        this.workingTree = settings instanceof WorkingTreeSettings ? (WorkingTreeSettings) settings : null;
        if (search != null) {
            search.addListener(now -> rebuild());
        }
    }

    /** The context whose graph is shown: the host's current one, null while none is loaded. */
    @Nullable
    public ReviewContext getCurrentContext() {
        return host.getNodeCache();
    }

    /** Binds the viewer to the panel it paints into, shown in the pane. */
    public void attach(@NotNull GraphController panel, @NotNull FocusablePane pane) {
        this.panel = panel;
    }

    /**
     * Shows the current graph, once the panel is installed; the window loads the panel itself
     * (loadInitial) once its other views are wired.
     */
    public void start() {
        started = true;
        update(GraphUpdateMode.DEFAULT, false, null, Collections.emptySet());
    }

    /** Forgets the shown graph; later updates show nothing. */
    public void release() {
        released = true;
        pendingMode = null;
        shown = null;
        target = new SetDescriptor(Collections.emptySet());
        panel.clear();
    }

    public void setFilter(@Nullable FilterRequest filter) {
        this.filter = filter;
    }

    /** The filter bar the graph is built with, null until the pane built it. */
    @Nullable
    public FilterRequest getFilter() {
        return filter;
    }

    /** The order of merge parents; {@link #flush()} applies a changed choice. */
    @NotNull
    public Choice<SortMode> getSelectionModel() {
        return sortModel;
    }

    /** Which merges a path history keeps. */
    public void setSelection(@NotNull TreeWalkContext includeMerges) {
        this.includeMerges = includeMerges;
    }

    @NotNull
    public TreeWalkContext getSelected() {
        return includeMerges;
    }

    /**
     * The on/off state of the viewer's topological filtering: switching it rebuilds the graph, so
     * the search matches are shown joined by their lines or not.
     */
    @NotNull
    public ToggleModel getSettings() {
        return on -> rebuild();
    }

    /** Whether only the commits on the first parents of the graph's tips are shown. */
    public boolean isFirstParentsOnly() {
        return firstParentsOnly;
    }

    public void setFirstParentsOnly(boolean firstParentsOnly) {
        this.firstParentsOnly = firstParentsOnly;
        rebuild();
    }

    /** Applies the changed choices by rebuilding the graph. */
    public void flush() {
        rebuild();
    }

    /** Clears the panel; the next update shows the graph anew. */
    public void reset() {
        pendingMode = null;
        shown = null;
        target = new SetDescriptor(Collections.emptySet());
        panel.clear();
    }

    /** While set, updates are held back; the last one asked for runs when it is cleared. */
    public void setUpdating(boolean updating) {
        this.updating = updating;
        if (!updating && pendingMode != null) {
            final GraphUpdateMode mode = pendingMode;
            pendingMode = null;
            update(mode, false, null, Collections.emptySet());
        }
    }

    public void refresh() {
        update(GraphUpdateMode.DEFAULT, false, null, Collections.emptySet());
    }

    public void rebuild() {
        update(GraphUpdateMode.RESET, false, null, Collections.emptySet());
    }

    /**
     * Opens the scope of a load for the repository: the handle passes the load's progress on to
     * the options and ends the scope when closed.
     */
    @NotNull
    public ScopeHandle beginScope(@Nullable RootedRepository repository, @NotNull ProgressDisplay options) {
        if (scopeDepth == 0) {
            scopeRepository = repository;
        }
        scopeDepth++;
        return new ScopeHandle() {
            private boolean closed;

            @Override
            public void setText(@Nullable String text) {
                options.setText(text);
            }

            @Override
            public void setProgress(long value, long maxValue) {
                options.setProgress(value, maxValue);
            }

            @Override
            public void close() {
                if (closed) {
                    return;
                }
                closed = true;
                if (--scopeDepth == 0) {
                    scopeRepository = null;
                }
            }
        };
    }

    /**
     * How the host reads its log from the repository again, e.g. after a command changed commits
     * or refs; null while the host has none.
     */
    public void setReloader(@Nullable Runnable reloader) {
        this.reloader = reloader;
    }

    /**
     * Loads the commits again (through the host's reloader, which shows the new graph when it is
     * built), else shows the current graph; selects the rows of the commits, on the UI thread.
     */
    public void load(@NotNull Set commits, @NotNull GraphUpdateMode mode, @Nullable ItemRef revision,
                     @Nullable ItemSource committer, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) {
        if (monitor.isCancelled()) {
            return;
        }
        options.setText(scopeRepository != null ? "Loading " + scopeRepository : "Loading");
        final Runnable reload = reloader;
        if (reload != null) {
            onUiThread(() -> {
                reload.run();
                // The reload keeps the selected rows, so the panel is not cleared here; only the
                // commits asked for are selected.
                if (!commits.isEmpty()) {
                    update(GraphUpdateMode.DEFAULT, false, revision, commits);
                }
            });
            return;
        }
        onUiThread(() -> update(mode, false, revision, commits));
    }

    /**
     * Shows the current graph on the UI thread unless the caller no longer wants it by then, and
     * selects the commits.
     */
    public void refresh(@NotNull Set commits, @NotNull GraphUpdateMode mode, boolean reveal, @Nullable ItemRef revision,
                        @NotNull ProgressDisplay options, @NotNull BooleanSupplier wanted) {
        if (!wanted.getAsBoolean()) {
            return;
        }
        options.setText("Refreshing");
        onUiThread(() -> {
            if (wanted.getAsBoolean()) {
                update(mode, reveal, revision, commits);
            }
        });
    }

    private static void onUiThread(@NotNull Runnable runnable) {
        if (ResourceManager.isUiThread()) {
            runnable.run();
        } else {
            ResourceManager.asyncExec(runnable);
        }
    }

    /**
     * Shows the graph of the current context: a clearing mode empties the panel first, and a graph
     * already shown is only repainted. The rows of the commits are selected, and scrolled to when
     * reveal is set.
     */
    public void update(@NotNull GraphUpdateMode mode, boolean reveal, @Nullable ItemRef revision, @NotNull Set commits) {
        if (released || !started) {
            return;
        }
        if (updating) {
            // A clearing update asked for meanwhile wins over a plain one.
            if (pendingMode == null || mode.isClearing()) {
                pendingMode = mode;
            }
            return;
        }
        final long start = System.currentTimeMillis();
        if (mode.isClearing()) {
            panel.clear();
        }
        final ReviewContext context = getCurrentContext();
        final FileRevision graph = context != null ? context.getGraph() : null;
        final DiffContext selector = context != null ? context.getDiffContext() : null;
        if (graph != shown || mode.isClearing()) {
            if (!applySelection(graph, selector, null)) {
                return;
            }
        } else {
            panel.refresh();
        }
        if (graph != null && !commits.isEmpty()) {
            final List rows = new ArrayList();
            for (Object commit : commits) {
                final GraphRowNode row = commit instanceof CommitId ? rowOf(graph, (CommitId) commit) : null;
                if (row != null) {
                    rows.add(row);
                }
            }
            panel.selectItems(rows, reveal);
        }
        statLogger.logStat("Graph shown: " + (graph != null ? graph.getRowCount() : 0) + " rows in "
                + (System.currentTimeMillis() - start) + " ms");
    }

    /** Shows the graph; subclasses pass the selection on to their panels. */
    protected boolean applySelection(@Nullable FileRevision selection, @Nullable DiffContext selector,
                                     @Nullable Revelation linkHandling) {
        return applyInContext(selection, control -> true);
    }

    protected boolean applySelection(@Nullable GraphModel selection, @Nullable GraphNodeSource selector,
                                     @Nullable Revelation linkHandling) {
        return applyInContext(selection, control -> true);
    }

    /**
     * Puts the rows of the graph (none for null) into the panel, then runs the step with the
     * panel's control. False when the step fails or the panel's control is gone.
     */
    protected final boolean applyInContext(@Nullable GraphModel graph, @NotNull Predicate<Control> step) {
        final Control control = panel.getOwnerRoot();
        if (control != null && control.isDisposed()) {
            return false;
        }
        if (graph != shown) {
            shown = graph;
            target = new SetDescriptor(graph != null ? Collections.singleton(graph) : Collections.emptySet());
        }
        final List rows = graph != null ? new ArrayList(shownRows(graph.getRowsCopy(), sortModel.getSelected(), firstParentsOnly, search))
                                        : Collections.emptyList();
        // With the working tree shown permanently, its row stands above the rows, on the current
        // commit.
        if (workingTreeRow != null) {
            LogGraphCommit.setParents(workingTreeRow, Collections.emptyList());
            workingTreeRow = null;
        }
        final Object head = rows.stream().filter(row -> row instanceof LogGraphCommit && ((LogGraphCommit) row).isCurrent()).findFirst().orElse(null);
        if (head != null && workingTree != null && workingTree.getMode() == WorkingTreeCacheMode.permanent) {
            workingTreeRow = NodeBuilder.createByName("Working Tree", NameKind.unknown);
            workingTreeRow.setWorkingTreeState(WorkingTreeState.NONE);
            workingTreeRow.setCommitInfo(null, "Working Tree", null);
            workingTreeRow.setPaths(LogGraphCommit.getPaths((LogGraphCommit) head));
            workingTreeRow.setFileChanges(Collections.emptyList());
            LogGraphCommit.setParents(workingTreeRow, Collections.singletonList((LogGraphCommit) head));
            rows.add(0, workingTreeRow);
        }
        panel.setContent(graph, rows, rows);
        return step.test(control);
    }

    @NotNull
    @Override
    public SetDescriptor getTarget() {
        return target;
    }

    /** The shown row of the commit (the joined graph shows copies of the graph's rows), else the graph's. */
    @Nullable
    private GraphRowNode rowOf(@NotNull GraphModel graph, @NotNull CommitId commit) {
        for (Object row : panel.getItems()) {
            if (row instanceof LogGraphCommit && commit.equals(((LogGraphCommit) row).getCommitId())) {
                return (GraphRowNode) row;
            }
        }
        return graph.getRow(commit);
    }

    /** Selects the rows of the revelation's commits when all of them are shown. */
    @Override
    public boolean canReveal(@NotNull Revelation revelation) {
        final GraphModel graph = shown;
        if (graph == null) {
            return false;
        }
        final List rows = new ArrayList();
        for (Object o : revelation.getTargets()) {
            final GraphRowNode row = rowOf(graph, ((RevealTarget) o).commit);
            if (row == null) {
                return false;
            }
            rows.add(row);
        }
        for (Object o : revelation.getTargets()) {
            revelation.markRevealed((RevealTarget) o);
        }
        // Extending keeps the rows selected before, e.g. to compare them with the revealed one.
        final List selected = panel.getSelection();
        if (revelation.getMode() == RevelationMode.EXTEND && selected != null) {
            for (Object row : selected) {
                if (!rows.contains(row)) {
                    rows.add(row);
                }
            }
        }
        panel.selectItems(rows, true);
        return true;
    }

    /**
     * The commits are not shown yet: the task shows the host's current graph again and reveals
     * them if they are there now. It is also handed to the UI thread here.
     */
    @Nullable
    @Override
    public Runnable createRevealTask(@NotNull Revelation revelation, @NotNull ProgressDisplay commitOptions,
                                     @NotNull ProgressMonitor monitor) throws OperationFailedException {
        commitOptions.setText("Revealing " + revelation);
        final Runnable task = () -> {
            refresh();
            if (!canReveal(revelation)) {
                LOG.debug("Not in the graph: " + revelation);
            }
        };
        ResourceManager.asyncExec(task);
        return task;
    }

    /**
     * The rows the graph shows: sorted by the mode, only those on first-parent lines if asked,
     * and only those the search matches while it has a pattern, joined to their nearest matching
     * ancestors while the graph is shown while filtering.
     */
    @NotNull
    static List shownRows(@NotNull List rows, @NotNull SortMode mode, boolean firstParentsOnly, @Nullable TreeModel search) {
        List shown = sort(rows, mode);
        if (firstParentsOnly) {
            shown = firstParents(shown);
        }
        final String pattern = search != null ? search.getPattern() : null;
        if (pattern != null) {
            final Predicate<String> matcher = RegexFactory.get(search.isIgnoreCase()).createPattern(pattern);
            shown = search.isTopological() ? joined(shown, matcher, search.getOptions()) : matching(shown, matcher, search.getOptions());
        }
        return shown;
    }

    /**
     * The rows, fed child first, that the {@link TopoFilter} reports (the matching ones and the
     * merges joining them), as copies whose parents are their nearest reported ancestors; the
     * graph's own rows keep their parents.
     */
    @NotNull
    static List joined(@NotNull List rows, @NotNull Predicate<String> matcher, @NotNull ModelView fields) {
        final List result = new ArrayList();
        final TopoFilter filter = new TopoFilter((node, parents, matches) -> {
            final LogCommit copy = CommitBuilder.copy((CommitBuilder) node, true);
            LogCommit.attach(copy, parents);
            return copy;
        }, result::add, (node, monitor) -> matches((LogGraphCommit) node, matcher, fields), false);
        final Set<Object> shown = new HashSet<>(rows);
        for (Object row : rows) {
            // Only parents among the rows are fed, as the filter waits for every parent it is told of.
            final List<CommitId> parents = new ArrayList<>();
            for (LogGraphCommit parent : ((LogGraphCommit) row).getParents()) {
                if (shown.contains(parent)) {
                    parents.add(parent.getCommitId());
                }
            }
            filter.build((LogGraphCommit) row, parents.toArray(new CommitId[0]), ProgressMonitor.NONE);
        }
        return result;
    }

    /**
     * The rows in the order of the mode: as loaded (by time), or each commit followed by the
     * commits of its first parent's line before those of its merged parents, or the other way
     * round. Every commit still comes before its parents.
     */
    @NotNull
    static List sort(@NotNull List rows, @NotNull SortMode mode) {
        if (mode == SortMode.AS_IS) {
            return rows;
        }
        final List<LogGraphCommit> postOrder = new ArrayList<>();
        final Set<LogGraphCommit> visited = new HashSet<>();
        final Set<Object> shown = new HashSet<>(rows);
        final Set<Object> parents = new HashSet<>();
        for (Object row : rows) {
            if (row instanceof LogGraphCommit) {
                parents.addAll(((LogGraphCommit) row).getParents());
            }
        }
        // The walk starts at the tips, the last one first, so that the first tip ends up first.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof LogGraphCommit && !parents.contains(rows.get(i))) {
                visit((LogGraphCommit) rows.get(i), mode == SortMode.PRIMARY_PARENTS_FIRST, shown, visited, postOrder);
            }
        }
        Collections.reverse(postOrder);
        return postOrder;
    }

    /** Adds the commit after all its parents; the parent visited last comes first in the end. */
    private static void visit(@NotNull LogGraphCommit start, boolean primaryFirst, @NotNull Set<Object> shown,
                              @NotNull Set<LogGraphCommit> visited, @NotNull List<LogGraphCommit> postOrder) {
        if (!visited.add(start)) {
            return;
        }
        // Walks with a stack of the commits and the index of their next parent, as the graph may be deep.
        final List<LogGraphCommit> stack = new ArrayList<>();
        final List<Integer> next = new ArrayList<>();
        stack.add(start);
        next.add(0);
        while (!stack.isEmpty()) {
            final int top = stack.size() - 1;
            final LogGraphCommit commit = stack.get(top);
            final List<? extends LogGraphCommit> parents = commit.getParents();
            final int index = next.get(top);
            if (index < parents.size()) {
                next.set(top, index + 1);
                final LogGraphCommit parent = parents.get(primaryFirst ? parents.size() - 1 - index : index);
                if (shown.contains(parent) && visited.add(parent)) {
                    stack.add(parent);
                    next.add(0);
                }
            } else {
                stack.remove(top);
                next.remove(top);
                postOrder.add(commit);
            }
        }
    }

    /** The rows on the first-parent lines of the tips, the rows no shown row has as a parent. */
    @NotNull
    static List firstParents(@NotNull List rows) {
        final Set<Object> children = new HashSet<>();
        for (Object row : rows) {
            if (row instanceof LogGraphCommit) {
                children.addAll(((LogGraphCommit) row).getParents());
            }
        }
        final Set<Object> kept = new HashSet<>();
        for (Object row : rows) {
            if (row instanceof LogGraphCommit && !children.contains(row)) {
                for (LogGraphCommit commit = (LogGraphCommit) row; commit != null && kept.add(commit); ) {
                    commit = commit.getParents().isEmpty() ? null : commit.getParents().get(0);
                }
            }
        }
        final List result = new ArrayList();
        for (Object row : rows) {
            if (kept.contains(row)) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The rows whose enabled fields match: author, committer, message, refs (branches and tags)
     * and id. File names and contents are not searched here.
     */
    @NotNull
    static List matching(@NotNull List rows, @NotNull Predicate<String> matcher, @NotNull ModelView fields) {
        final List result = new ArrayList();
        for (Object row : rows) {
            if (row instanceof LogGraphCommit && matches((LogGraphCommit) row, matcher, fields)) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean matches(@NotNull LogGraphCommit commit, @NotNull Predicate<String> matcher, @NotNull ModelView fields) {
        if (fields.isEnabled("author") && (FilterRequest.matches(commit.getAuthor(), matcher)
                                           || FilterRequest.matches(commit.getAuthorEmail(), matcher))) {
            return true;
        }
        if (fields.isEnabled("committer") && (FilterRequest.matches(commit.getCommitter(), matcher)
                                              || FilterRequest.matches(commit.getCommitterEmail(), matcher))) {
            return true;
        }
        if (fields.isEnabled("message") && FilterRequest.matches(commit.getMessage(), matcher)) {
            return true;
        }
        if (fields.isEnabled("ref")) {
            for (CommitRowRef ref : LogGraphCommit.refsOf(commit)) {
                if (FilterRequest.matches(ref.getName(), matcher)) {
                    return true;
                }
            }
        }
        return fields.isEnabled("id") && commit.getCommitId() != null
               && FilterRequest.matches(commit.getCommitId().getId(), matcher);
    }

    /** One chosen value among several, e.g. the sort order of the graph. */
    public static final class Choice<T> {
        @NotNull
        private T selected;

        Choice(@NotNull T selected) {
            this.selected = selected;
        }

        public void select(@NotNull T value) {
            selected = value;
        }

        @NotNull
        public T getSelected() {
            return selected;
        }
    }
}
