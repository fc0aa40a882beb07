package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit while the node cache is updated: read from the repository, linked to its parents and
 * children, and finally sorted topologically and turned into a {@link CacheNode}.
 */
final class QueueNode {

    @NotNull
    final ShaObjectId id;
    /** The parents in commit order, null until the commit was read. */
    @Nullable
    QueueNode[] parents;
    /** Parents not sorted yet; a node is sorted once all of them are. */
    final Set<QueueNode> openParents = new LinkedHashSet<>();
    final Set<QueueNode> children = new LinkedHashSet<>();
    /** Seconds since the epoch. */
    int commitTime;
    int topoIndex = -1;
    boolean processed;
    boolean missing;
    @Nullable
    CacheNode node;
    @Nullable
    SubtreeOrigin subtreeEntry;

    QueueNode(@NotNull ShaObjectId id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.name();
    }
}
