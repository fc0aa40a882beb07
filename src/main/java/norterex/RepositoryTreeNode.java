package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the repositories tree: the root, a group or a repository. Nodes are kept for the same
 * group or repository when the tree is rebuilt, so the data attached to them stays.
 */
public final class RepositoryTreeNode implements RepositoryTreeItem {

    @Nullable
    private final RepositoryNode node;
    @NotNull
    private final List<RepositoryTreeNode> children = new ArrayList<>();
    @Nullable
    private Object data;
    /** The node this one is a child of, null for the root. */
    @Nullable
    private RepositoryTreeNode parent;

    private RepositoryTreeNode(@Nullable RepositoryNode node) {
        this.node = node;
    }

    /**
     * The root of the groups and repositories of the grouping.
     */
    @NotNull
    public static RepositoryTreeNode createRoot(@NotNull RepositoryGrouping grouping) {
        final RepositoryTreeNode root = new RepositoryTreeNode(null);
        root.update(grouping);
        return root;
    }

    /**
     * Rebuilds the children below this node from the grouping, keeping the existing nodes, also
     * those of groups and repositories moved to another group.
     */
    public void update(@NotNull RepositoryGrouping grouping) {
        final Map<RepositoryNode, RepositoryTreeNode> existing = new IdentityHashMap<>();
        collect(existing);
        update(grouping, existing);
    }

    private void collect(@NotNull Map<RepositoryNode, RepositoryTreeNode> existing) {
        for (RepositoryTreeNode child : children) {
            existing.put(child.node, child);
            child.collect(existing);
        }
    }

    private void update(@NotNull RepositoryGrouping grouping, @NotNull Map<RepositoryNode, RepositoryTreeNode> existing) {
        final RepositoryGroup group = getGroup();
        if (node != null && group == null) {
            return;
        }
        final List<RepositoryNode> wanted = new ArrayList<>(grouping.getChildGroups(group));
        wanted.addAll(grouping.getRepositoriesOf(group));
        wanted.sort(RepositoryComparator.INSTANCE);

        final List<RepositoryTreeNode> updated = new ArrayList<>(wanted.size());
        for (RepositoryNode child : wanted) {
            RepositoryTreeNode childNode = existing.get(child);
            if (childNode == null) {
                childNode = new RepositoryTreeNode(child);
            }
            childNode.parent = this;
            childNode.update(grouping, existing);
            updated.add(childNode);
        }
        children.clear();
        children.addAll(updated);
    }

    /**
     * The group or repository of this node, null for the root.
     */
    @Nullable
    public RepositoryNode getNode() {
        return node;
    }

    /**
     * The repository of this node, null for the root and for groups.
     */
    @Nullable
    public StoredRepository getRepository() {
        return node instanceof StoredRepository ? (StoredRepository) node : null;
    }

    /**
     * The group of this node, null for the root and for repositories.
     */
    @Nullable
    public RepositoryGroup getGroup() {
        return node instanceof RepositoryGroup ? (RepositoryGroup) node : null;
    }

    @NotNull
    public List getChildren() {
        return Collections.unmodifiableList(children);
    }

    @NotNull
    public String getText() {
        return node != null ? node.getName() : "";
    }

    @Nullable
    public Object getData() {
        return data;
    }

    public void setData(@Nullable Object data) {
        this.data = data;
    }

    /**
     * The data of an open node; fails for a node without data.
     */
    @NotNull
    public Object requireData() {
        return Assertions.assertNotNull(data);
    }

    /**
     * What the node's data stands for, null when the node has no such data.
     */
    @Nullable
    public RepositoryTreeTarget getContext() {
        if (data instanceof RepositoryNodeData) {
            return ((RepositoryNodeData) data).getRepository();
        }
        return data instanceof RepositoryTreeTarget ? (RepositoryTreeTarget) data : null;
    }

    /**
     * Drops the data of a closed node.
     */
    public void dispose() {
        data = null;
    }

    // As a selected item of the repository tree: a group node has its children as subtree, an open
    // repository node is keyed by the model of its working tree.

    /**
     * The item that holds the root model of the repository shown by this one: an open repository's
     * node holds its root model itself, so it is its own parent item. Otherwise null for the root
     * and for the nodes shown at the top level, whose parent is the root.
     */
    @Nullable
    @Override
    public RepositoryTreeNode getParent() {
        if (getModelRef() != null) {
            return this;
        }
        return parent != null && parent.parent != null ? parent : null;
    }

    /** The model of the open repository's working tree, null for a node without one. */
    @Nullable
    @Override
    public RepoModel getModelRef() {
        return data instanceof ModelNode ? ((ModelNode) data).getRepoModel() : null;
    }

    @Nullable
    @Override
    public RepositoryGroup getSubtree() {
        return getGroup();
    }

    @NotNull
    @Override
    public List getChildNodes() {
        return getChildren();
    }

    @Nullable
    @Override
    public RepoModel getKey() {
        return getModelRef();
    }

    @Override
    public String toString() {
        return getText();
    }
}
