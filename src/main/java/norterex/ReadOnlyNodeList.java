package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A fixed list of selected nodes, copied at creation.
 */
class ReadOnlyNodeList {
    @NotNull
    private final List<Object> nodes;

    ReadOnlyNodeList(@NotNull Collection<?> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    public int getCount() {
        return nodes.size();
    }

    /**
     * The nodes, in selection order.
     */
    @NotNull
    public List<Object> getNodes() {
        return Collections.unmodifiableList(nodes);
    }
}
