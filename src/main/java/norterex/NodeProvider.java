package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the nodes of a commit tree, from its root node and refs, to the filter requests
 * registered on it.
 */
public final class NodeProvider {
    @NotNull
    private final GraphRowNode rootNode;
    @NotNull
    private final Collection refs;
    private final List<FilterRequest> filters = new ArrayList<>();

    public NodeProvider(@NotNull GraphRowNode rootNode, @NotNull Collection refs) {
        this.rootNode = rootNode;
        this.refs = refs;
    }

    /** The nodes below the root. */
    @NotNull
    public List getNodes() {
        return rootNode.getChildren();
    }

    @NotNull
    public Collection getRefs() {
        return Collections.unmodifiableCollection(refs);
    }

    public void register(@NotNull FilterRequest filter) {
        filters.add(filter);
    }

    @NotNull
    public List<FilterRequest> getFilters() {
        return Collections.unmodifiableList(filters);
    }
}
