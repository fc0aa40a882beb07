package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the rows of a log graph from its nodes.
 */
public final class RowBuilder {

    private RowBuilder() {
    }

    /**
     * The nodes, in their order, that the revision filter accepts and that are not hidden. The
     * change filter applies to the changes shown below the rows and leaves the rows themselves.
     */
    @NotNull
    public static List build(@NotNull List nodes, @NotNull RevisionFilter revisionFilter, @NotNull ChangeFilter changeFilter, @NotNull Set hidden) {
        final List rows = new ArrayList();
        for (Object node : nodes) {
            if (!hidden.contains(node) && revisionFilter.accepts((GraphRowNode) node)) {
                rows.add(node);
            }
        }
        return rows;
    }
}
