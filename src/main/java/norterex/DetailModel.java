package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected nodes whose details are shown.
 */
public final class DetailModel implements BranchDetailSource, BranchDetailModel, DetailSelection {

    public static final DetailModel EMPTY = new DetailModel(Collections.emptySet());

    @NotNull
    private final Set nodes;

    /**
     * A row of the repositories tree stands for the node it shows (none for a group).
     */
    public DetailModel(@NotNull Set nodes) {
        final Set items = new HashSet();
        for (Object node : nodes) {
            final Object data = node instanceof RepositoryTreeItem ? ((RepositoryTreeItem) node).getData() : node;
            items.add(data instanceof ValueEntry ? ((ValueEntry) data).getValue() : data);
        }
        this.nodes = Collections.unmodifiableSet(items);
    }

    @NotNull
    @Override
    public Set getNodes() {
        return nodes;
    }

    public int getCount() {
        return nodes.size();
    }

    @Override
    public int getSelectionCount() {
        return getCount();
    }

    /**
     * True when every selected node is a detail item of one of the kinds: an item of the
     * repository root stands for the repository, a detail target for a directory, any other item
     * for a file.
     */
    @Override
    public boolean containsOnly(Set<ItemKind> kinds) {
        for (Object node : nodes) {
            if (!(node instanceof DetailItem) || !kinds.contains(kindOf(node))) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    private static ItemKind kindOf(@NotNull Object node) {
        if (node instanceof SourceItem && ((SourceItem) node).getDataSource().getPath().isRoot()) {
            return ItemKind.REPOSITORY;
        }
        return node instanceof DetailTarget ? ItemKind.DIRECTORY : ItemKind.FILE;
    }

    /**
     * The selected node when exactly one is selected and it is a detail item, otherwise null.
     */
    @Nullable
    public DetailItem getSelectedItem() {
        final Object node = getSingleNode();
        return node instanceof DetailItem ? (DetailItem) node : null;
    }

    /**
     * The selected node when exactly one is selected and it is a detail target, e.g. a directory.
     */
    @Nullable
    public DetailTarget getTarget() {
        final Object node = getSingleNode();
        return node instanceof DetailTarget ? (DetailTarget) node : null;
    }

    @Nullable
    @Override
    public LocalBranch getLocalBranch() {
        final Object node = getSingleNode();
        return node instanceof LocalBranch ? (LocalBranch) node : null;
    }

    @Nullable
    private Object getSingleNode() {
        return nodes.size() == 1 ? nodes.iterator().next() : null;
    }
}
