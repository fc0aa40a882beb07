package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree of a model, keyed by repository path: every path may hold a node value, a list of entries
 * and child paths, kept sorted by name. A tree is built through a {@link ProgressTracker}.
 */
public final class ModelTree {
    /** Callback of {@link #walk}; gets the path, its value, the parent's value, the entries, the child values and the order. */
    public interface WalkCallback {
        WalkResult visit(@NotNull RepoPath path, @Nullable Object value, @Nullable Object parentValue, @NotNull List entries,
                         @NotNull Collection children, @NotNull Object order);
    }

    /** Like {@link WalkCallback}, for the walks whose callbacks answer with a VisitResult. */
    public interface TraverseCallback {
        VisitResult visit(@NotNull RepoPath path, @Nullable Object value, @Nullable Object parentValue, @NotNull List entries,
                          @NotNull Collection children, @NotNull Object order);
    }

    static final class Node {
        @Nullable
        Object value;
        final List entries = new ArrayList();
        final TreeMap<String, RepoPath> children = new TreeMap<>();
    }

    private final Map<RepoPath, Node> nodes = new HashMap<>();

    private ModelTree() {
    }

    @NotNull
    public static ModelTree create() {
        return new ModelTree();
    }

    /** The value at the path, null when there is none. */
    @Nullable
    public Object findNode(@NotNull RepoPath path) {
        final Node node = nodes.get(path);
        return node != null ? node.value : null;
    }

    @Nullable
    public Object getNode(@NotNull RepoPath path) {
        return findNode(path);
    }

    /**
     * Visits the subtree below the path in pre-order; with preAndPostOrder each node is visited a
     * second time after its children. The callback gets the node values as they are stored.
     */
    public void visit(@NotNull RepoPath path, @NotNull TraversalOrder order, @NotNull Tree3Callback callback) {
        visitNode(path, order, callback);
    }

    private boolean visitNode(@NotNull RepoPath path, @NotNull TraversalOrder order, @NotNull Tree3Callback callback) {
        final Node node = nodes.get(path);
        final Object value = node != null ? node.value : null;
        final Object parent = path.isRoot() ? null : findNode(path.requireParent());
        final List entries = node != null ? node.entries : new ArrayList();
        final List<ChildLink> links = new ArrayList<>();
        if (node != null) {
            for (RepoPath child : node.children.values()) {
                links.add(() -> findNode(child));
            }
        }
        final VisitResult result = callback.visit(path, value, parent, entries, links, TraversalOrder.preOrder);
        if (result == VisitResult.terminate) {
            return false;
        }
        if (result != VisitResult.skipChildren && node != null) {
            for (RepoPath child : new ArrayList<>(node.children.values())) {
                if (!visitNode(child, order, callback)) {
                    return false;
                }
            }
        }
        if (order == TraversalOrder.preAndPostOrder) {
            return callback.visit(path, value, parent, entries, links, TraversalOrder.preAndPostOrder) != VisitResult.terminate;
        }
        return true;
    }

    /** Walks the subtree below the path in pre-order. */
    public void walk(@NotNull RepoPath path, @NotNull WalkOrder order, @NotNull WalkCallback callback) {
        final Node node = nodes.get(path);
        final List entries = node != null ? node.entries : new ArrayList();
        final WalkResult result = callback.visit(path, node != null ? node.value : null,
                                                 path.isRoot() ? null : findNode(path.requireParent()), entries, childValues(node), order);
        if (result == WalkResult.skipChildren || node == null) {
            return;
        }
        for (RepoPath child : new ArrayList<>(node.children.values())) {
            walk(child, order, callback);
        }
    }

    /**
     * Like walk, for callbacks that answer with a VisitResult; terminate ends the whole walk. The
     * children are handed over as edges (child path and its value). The visit before the children
     * gets preOrder; with preAndPostOrder each node is visited a second time after its children,
     * getting preAndPostOrder.
     */
    boolean traverse(@NotNull RepoPath path, @NotNull TraversalOrder order, @NotNull TraverseCallback callback) {
        final Node node = nodes.get(path);
        final List entries = node != null ? node.entries : new ArrayList();
        final Object value = node != null ? node.value : null;
        final Object parentValue = path.isRoot() ? null : findNode(path.requireParent());
        final List<NodeEdge> edges = childEdges(node);
        final VisitResult result = callback.visit(path, value, parentValue, entries, edges, TraversalOrder.preOrder);
        if (result == VisitResult.terminate) {
            return false;
        }
        if (result != VisitResult.skipChildren && node != null) {
            for (RepoPath child : new ArrayList<>(node.children.values())) {
                if (!traverse(child, order, callback)) {
                    return false;
                }
            }
        }
        if (order == TraversalOrder.preAndPostOrder && result != VisitResult.skipChildren) {
            return callback.visit(path, value, parentValue, entries, edges, TraversalOrder.preAndPostOrder) != VisitResult.terminate;
        }
        return true;
    }

    /** The child paths of the node with their values; a value is null where the child has none. */
    @NotNull
    private List<NodeEdge> childEdges(@Nullable Node node) {
        final List<NodeEdge> edges = new ArrayList<>();
        if (node != null) {
            for (RepoPath child : node.children.values()) {
                edges.add(new NodeEdge() {
                    @NotNull
                    @Override
                    public RepoPath getKey() {
                        return child;
                    }

                    @Nullable
                    @Override
                    public Object getNode() {
                        return findNode(child);
                    }
                });
            }
        }
        return edges;
    }

    @NotNull
    private List childValues(@Nullable Node node) {
        final List values = new ArrayList();
        if (node != null) {
            for (RepoPath child : node.children.values()) {
                final Object value = findNode(child);
                if (value != null) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    /** The node at the path, created with its missing ancestors. */
    @NotNull
    Node nodeAt(@NotNull RepoPath path) {
        Node node = nodes.get(path);
        if (node == null) {
            node = new Node();
            nodes.put(path, node);
            if (!path.isRoot()) {
                nodeAt(path.requireParent()).children.put(path.getName(), path);
            }
        }
        return node;
    }

    @Nullable
    Node existingNode(@NotNull RepoPath path) {
        return nodes.get(path);
    }

    /** Removes the value at the path; the path stays as long as it has entries or children. */
    void removeValue(@NotNull RepoPath path) {
        final Node node = nodes.get(path);
        if (node == null) {
            return;
        }
        node.value = null;
        if (node.entries.isEmpty() && node.children.isEmpty() && !path.isRoot()) {
            nodes.remove(path);
            final Node parent = nodes.get(path.requireParent());
            if (parent != null) {
                parent.children.remove(path.getName());
            }
        }
    }

    @NotNull
    Collection<Node> allNodes() {
        return nodes.values();
    }
}
