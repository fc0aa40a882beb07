package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a model tree during a refresh: directories become the values of their paths, and each
 * file entry is kept in the entry list of its parent directory.
 */
public final class ProgressTracker implements LogEventSink {
    @NotNull
    private final ModelTree tree;

    /** Set once the filled tree was handed to a model; the tracker must not change it then. */
    private boolean stopped;

    /** The changes fired during the refresh, in the order they were fired. */
    private final List<ChangeEvent> events = new ArrayList<>();
    /** Deferred changes, told to the listeners when the tracker stops. */
    private final List<ChangeEvent> pending = new ArrayList<>();
    private final List<Consumer<ChangeEvent>> listeners = new CopyOnWriteArrayList<>();

    private ProgressTracker(@NotNull ModelTree tree) {
        this.tree = tree;
    }

    /** A tracker filling the given tree in place. */
    @NotNull
    public static ProgressTracker of(@NotNull ModelTree tree) {
        return new ProgressTracker(tree);
    }

    /** All entries of the tracker's tree. */
    @NotNull
    public static List getItems(@NotNull ProgressTracker tracker) {
        final List items = new ArrayList();
        for (ModelTree.Node node : tracker.tree.allNodes()) {
            items.addAll(node.entries);
        }
        return items;
    }

    @NotNull
    public ModelTree getTree() {
        return tree;
    }

    @NotNull
    public ModelTree getMonitor() {
        return tree;
    }

    /** Hands the filled tree on to its model and stops the tracker; deferred changes are told now. */
    @NotNull
    public ModelTree stop() {
        stopped = true;
        final List<ChangeEvent> deferred;
        synchronized (events) {
            deferred = new ArrayList<>(pending);
            pending.clear();
        }
        for (ChangeEvent event : deferred) {
            notifyListeners(event);
        }
        return tree;
    }

    /** The listener hears of each change fired during the refresh, e.g. to update a view of it. */
    public void addChangeListener(@NotNull Consumer<ChangeEvent> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(@NotNull Consumer<ChangeEvent> listener) {
        listeners.remove(listener);
    }

    /**
     * Reports a change below the path that the refresh found, e.g. once a repository was loaded
     * into the tree. The listeners are told right away, or, with deferred options, when the
     * tracker stops.
     */
    public void fire(@NotNull RepoPath path, @NotNull ChangeEvent event, @NotNull ChangeOptions options) {
        synchronized (events) {
            events.add(event);
            if (options.isDeferred()) {
                pending.add(event);
                return;
            }
        }
        notifyListeners(event);
    }

    /** The changes fired so far, in order. */
    @NotNull
    public List<ChangeEvent> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    private void notifyListeners(@NotNull ChangeEvent event) {
        for (Consumer<ChangeEvent> listener : listeners) {
            listener.accept(event);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Makes sure the tree has a node at the path, the root of what is filled in; the entries below
     * it are dropped, as the run fills them in anew.
     */
    public void setRoot(@NotNull RepoPath path) {
        tree.nodeAt(path);
        tree.walk(path, WalkOrder.preOrder, (current, value, parentValue, entries, children, order) -> {
            entries.clear();
            return WalkResult.continu;
        });
    }

    /** Adds the entry to the entries of its directory, which stay in the order of their names. */
    public void addEntry(@NotNull NodeInfo entry) {
        insert(entry.getPath(), entry);
    }

    private void insert(@NotNull RepoPath path, @NotNull Object entry) {
        // a directory's entries stay in ascending order of their names, one entry a name
        final List entries = tree.nodeAt(path.requireParent()).entries;
        final String name = path.getName();
        int i = 0;
        while (i < entries.size() && nameOf(entries.get(i)).compareTo(name) < 0) {
            i++;
        }
        if (i < entries.size() && nameOf(entries.get(i)).equals(name)) {
            entries.set(i, entry);
        } else {
            entries.add(i, entry);
        }
    }

    @NotNull
    private static String nameOf(@NotNull Object entry) {
        return (entry instanceof NodeInfo ? ((NodeInfo) entry).getPath() : ((ModelTreeEntry) entry).getPath()).getName();
    }

    public void addDirectory(@NotNull DirectoryEntry directory) {
        tree.nodeAt(directory.getPath()).value = directory;
    }

    /**
     * Keeps the entry a log run found as a local change in the entry list of its directory, in the
     * order of their names whatever order the run reports them in; its path stands for the base
     * path as well.
     */
    @Override
    public void addRequest(@NotNull LogRequestNodeImpl node) {
        insert(node.location,
                new CommitNodeImpl(node.location, node.location, node.displayPath, node.repository, node.status,
                                   node.resolved, node.expanded, node.authorTime, node.commitTime, node.options));
    }

    /**
     * Makes the node that a log run left out the value of its path; its state is not known.
     */
    @Override
    public void addBranchNode(@NotNull BranchLoadNode node) {
        tree.nodeAt(node.location).value = new RevisionNode(node.location, node.location, node.displayPath, node.repository,
                                                            NodeState.UNKNOWN, node.reach, node.options);
    }

    /** Puts the value at the path, in the place of the one kept there. */
    public void setValue(@NotNull RepoPath path, @Nullable Object value) {
        tree.nodeAt(path).value = value;
    }

    /** Removes the file entries the filter accepts, wherever they are in the tree. */
    public void removeEntries(@NotNull java.util.function.Predicate<NodeInfo> filter) {
        for (ModelTree.Node node : tree.allNodes()) {
            node.entries.removeIf(entry -> entry instanceof NodeInfo && filter.test((NodeInfo) entry));
        }
    }

    /** Puts the node in the place of the one kept under its file path. */
    public void update(@NotNull RevisionNode node) {
        tree.nodeAt(node.getFile()).value = node;
    }

    /** Puts the placeholder directory where its path has none; a directory that is there stays. */
    public void remove(@NotNull DirectoryEntry directory) {
        if (tree.findNode(directory.getPath()) == null) {
            tree.nodeAt(directory.getPath()).value = directory;
        }
    }

    /** The file entry at the path, null when there is none. */
    @Nullable
    public NodeInfo findEntry(@NotNull RepoPath path) {
        if (path.isRoot()) {
            return null;
        }
        final ModelTree.Node parent = tree.existingNode(path.requireParent());
        if (parent == null) {
            return null;
        }
        for (Object entry : parent.entries) {
            if (((NodeInfo) entry).getPath().equals(path)) {
                return (NodeInfo) entry;
            }
        }
        return null;
    }

    /**
     * Puts the replacement in the place of the entry in its directory's entry list; false when the
     * entry is not there.
     */
    public boolean replaceCandidate(@NotNull ScanFilters entry, @NotNull ScanFilters replacement) {
        final ModelTree.Node parent = tree.existingNode(((NodeInfo) entry).getPath().requireParent());
        if (parent == null) {
            return false;
        }
        final int index = parent.entries.indexOf(entry);
        if (index < 0) {
            return false;
        }
        parent.entries.set(index, replacement);
        return true;
    }

    /** The value at the path, null when there is none. */
    @Nullable
    public Object lookup(@NotNull RepoPath path) {
        return tree.findNode(path);
    }

    /**
     * Hands every entry below the path that the filter accepts to the rename detector as a
     * candidate.
     */
    public void visit(@NotNull RepoPath path, @NotNull ParentFilter filter, @NotNull WorkingTreeRenameDetector detector) {
        tree.traverse(path, TraversalOrder.preOrder, (current, value, parentValue, entries, children, order) -> {
            for (Object entry : entries) {
                if (filter.accepts((NodeInfo) entry)) {
                    detector.addCandidate((ScanFilters) entry);
                }
            }
            return VisitResult.continu;
        });
    }

    public void walk(@NotNull RepoPath path, @NotNull WalkOrder order, @NotNull ModelTree.WalkCallback callback) {
        tree.walk(path, order, callback);
    }

    public void traverse(@NotNull RepoPath path, @NotNull TraversalOrder order, @NotNull ModelTree.TraverseCallback callback) {
        tree.traverse(path, order, callback);
    }
}
