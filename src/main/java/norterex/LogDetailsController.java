package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches view of a log window. Picking a ref tells the selection listener and shows the
 * ref's commit in the graph.
 */
public final class LogDetailsController extends BranchViewBase implements ObjectSelection {

    @NotNull
    public static LogDetailsController create(@NotNull BranchViewModel session, @Nullable ListenerHub hub,
                                              @NotNull BranchTreeProvider provider, @NotNull LogSelectionListener selectionListener,
                                              @NotNull BranchesViewCallback callback, @NotNull KeyedValueStore store) {
        return new LogDetailsController(provider, session, hub, selectionListener, callback, store);
    }

    @NotNull
    private final LogSelectionListener selectionListener;
    @NotNull
    private final BranchesViewCallback callback;
    // State of the view kept per repository.
    @NotNull
    private final KeyedValueStore store;
    private final List<Listener> selectionHandlers = new ArrayList<>();
    @Nullable
    private MenuGroup menuGroup;
    // The window's hosting providers, handed each snapshot before it fills the tree.
    @Nullable
    private ProviderView hosting;

    private LogDetailsController(@NotNull BranchTreeProvider provider, @NotNull BranchViewModel session, @Nullable ListenerHub hub,
                                 @NotNull LogSelectionListener selectionListener, @NotNull BranchesViewCallback callback,
                                 @NotNull KeyedValueStore store) {
        super(provider, session, hub, callback);
        this.selectionListener = selectionListener;
        this.callback = callback;
        this.store = store;
    }

    @Override
    public boolean accepts(@Nullable Object content) {
        return content != null;
    }

    @Override
    public Control createControl(@NotNull Composite parent) {
        Control control = super.createControl(parent);
        control.addListener(SWT.Selection, event -> {
            for (Listener handler : new ArrayList<>(selectionHandlers)) {
                handler.handleEvent(event);
            }
        });
        return control;
    }

    /**
     * The graph shows the repository: the view shows the refs of the graph context it was built
     * from, and is emptied while the graph shows none.
     */
    @Override
    public void setSelection(@Nullable RootedRepository repository, @Nullable GraphContext context) {
        if (context != null) {
            refreshWith(context);
        } else if (repository != null && callback.getGraph().getRepositoryInfo() != null) {
            final BranchSnapshot snapshot = snapshotOf(repository, callback.getRoot(), callback.getGraph().getItems(), hosting);
            if (hosting != null) {
                hosting.dispatchAction(snapshot);
            }
            refreshWith(snapshot);
        } else {
            reset();
        }
    }

    /**
     * The refs of the graph's rows as the view's content: a branch node for each branch, remote
     * branch and tag (not HEAD itself, nor the stash ref), at the commit of its row, HEAD's branch
     * marked, a local branch with the upstream its configuration names (tracked while that is
     * among the refs), each with the subtrees its commit belongs to; with the repository's remotes
     * and stashes; the hosting providers' entries (e.g. a fetched pull request) in place of the refs
     * they show themselves.
     */
    @NotNull
    private static BranchSnapshot snapshotOf(@NotNull RootedRepository repository, @Nullable RootedRepository root, @NotNull List rows,
                                             @Nullable ProviderView hosting) {
        final RepositoryConfig config = root instanceof FileNode ? ((FileNode) root).getRepositoryConfig() : RepositoryConfig.empty();
        final java.util.Map<GitRef, CommitId> refs = new java.util.HashMap<>();
        for (Object row : rows) {
            if (row instanceof LogGraphCommit && ((LogGraphCommit) row).getInfo() != null) {
                for (CommitRowRef ref : LogGraphCommit.refsOf((LogGraphCommit) row)) {
                    refs.put(ref.getRef(), ((LogGraphCommit) row).getCommitId());
                }
            }
        }
        // The providers take the refs they show as their own entries (refs/pulls/) out of the set.
        final java.util.Set<GitRef> branchRefs = new java.util.HashSet<>(refs.keySet());
        final List items = hosting != null && root instanceof FileNode
                           ? hosting.contributeItems(repository, branchRefs, ((FileNode) root).getRepositoryFacade().getRefStore(), Collections.emptySet())
                           : Collections.emptyList();
        final List<GitBranchNode> branches = new ArrayList<>();
        for (Object row : rows) {
            if (!(row instanceof LogGraphCommit) || ((LogGraphCommit) row).getInfo() == null) {
                continue;
            }
            final LogGraphCommit commit = (LogGraphCommit) row;
            for (CommitRowRef ref : LogGraphCommit.refsOf(commit)) {
                final GitRef name = ref.getRef();
                if (name.isHead() || GitRef.STASH.equals(name) || !branchRefs.contains(name)) {
                    continue;
                }
                final RefInfo entry = name.isBranch() ? config.findEntry(name) : null;
                final GitRef upstream = entry instanceof BranchEntry ? ((BranchEntry) entry).getTrackedRef() : null;
                final GitRef tracked = upstream != null && refs.containsKey(upstream) ? upstream : null;
                final BranchDetails tracking = upstream != null
                                             ? new BranchDetails(commit.getCommitId(), name, tracked, null, 0, 0, null, tracked != null ? refs.get(tracked) : null)
                                             : null;
                final GitBranchNode branch = new GitBranchNode(new ObjectRefPair(commit.getCommitId(), name), commit.getInfo(), upstream, tracking,
                        null, ref.isActive(), false, false, commit.getBranchStatus() != null ? commit.getBranchStatus() : BranchStatus.NONE, null);
                // The commits ahead of and behind its upstream that the row's ref carries (a count left out is 0).
                if (ref.getUpstream() != null) {
                    branch.setCounts(Objects.requireNonNullElse(ref.getAheadCount(), 0), Objects.requireNonNullElse(ref.getBehindCount(), 0));
                }
                branches.add(branch);
            }
        }
        final List<StashData> stashes = new ArrayList<>();
        if (root instanceof FileNode) {
            try (org.eclipse.jgit.lib.Repository git = new org.eclipse.jgit.storage.file.FileRepositoryBuilder()
                    .findGitDir(((FileNode) root).getFile().toFile()).build()) {
                stashes.addAll(BranchSnapshots.stashesOf(git));
            } catch (Exception e) {
                // Without a readable stash list the view shows no stashes.
                AppLoggers.getLogger("norterex.model").warn(e.getMessage(), e);
            }
        }
        return new BranchSnapshot(repository, branches, Collections.emptyList(), RemoteSupport.findRemotes(config, false), stashes,
                items, config, root instanceof FileNode ? ((FileNode) root).getBranchState() : null, TagGroupConfig.empty, BranchStatus.NONE, null);
    }

    /**
     * The graph's selection changed.
     */
    public void updateFromGraph() {
        refreshTree();
    }

    /**
     * The hosting providers of the window, whose categories (e.g. Pull Requests) the tree shows.
     */
    public void setHosting(@NotNull ProviderView hosting) {
        this.hosting = hosting;
    }

    public void addSelectionHandler(@NotNull Listener handler) {
        selectionHandlers.add(handler);
    }

    public void handleSelection(@NotNull Event event) {
        selectionListener.selectionChanged();
        callback.branchSelected(getSnapshot());
    }

    /**
     * The context menu of the view: the menu fills it for the selected entries, with the actions of
     * the given group.
     */
    public void setMenu(@NotNull Updater menu, @NotNull MenuGroup group) {
        this.menuGroup = group;
        setContext(menu, group);
    }

    @Nullable
    public MenuGroup getMenuGroup() {
        return menuGroup;
    }

    @NotNull
    public KeyedValueStore getStore() {
        return store;
    }
}
