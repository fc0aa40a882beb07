package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assigns the nodes of the log graph to lanes: walking the rows in order, a node keeps the lane
 * that an earlier node reserved for it as its first child, or takes the lowest free lane.
 */
public final class LaneBuilder {
    @NotNull
    private final NodeFunctions nodes;
    private final Map<GraphElement, Integer> lanes = new IdentityHashMap<>();

    public LaneBuilder(@NotNull NodeFunctions nodes) {
        this.nodes = nodes;
    }

    public void update(@NotNull List rows) {
        lanes.clear();
        final List<Object> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing(row -> {
            final Long key = nodes.getSortKey(row);
            return key != null ? key : Long.valueOf(-1L);
        }));

        // lane index -> the node the lane is reserved for; null means the lane is free
        final List<Object> reserved = new ArrayList<>();
        final Map<Object, Integer> reservations = new HashMap<>();
        for (Object node : sorted) {
            Integer lane = reservations.remove(node);
            if (lane == null) {
                lane = freeLane(reserved);
            }
            reserved.set(lane, null);
            final GraphElement element = nodes.getElement(node);
            lanes.put(element, lane);
            // The connections drawn from the node take its lane, for the lane colors.
            if (element instanceof GraphCell) {
                for (DrawContext context : ((GraphCell) element).getDrawContexts()) {
                    context.setLaneIndex(lane);
                }
            }

            List children = nodes.getChildren(node);
            // A commit row's lanes go on to its parents, drawn below it, where the row keeps no
            // children of its own.
            if ((children == null || children.isEmpty()) && node instanceof LogGraphCommit) {
                children = ((LogGraphCommit) node).getParents();
            }
            if (children == null) {
                continue;
            }
            boolean first = true;
            for (Object child : children) {
                if (reservations.containsKey(child)) {
                    first = false;
                    continue;
                }
                // The first child continues this node's lane; the others branch off.
                final int childLane = first ? lane : freeLane(reserved);
                reserved.set(childLane, child);
                reservations.put(child, childLane);
                first = false;
            }
        }
    }

    /** The lane of the element, or null when it was not in the rows of the last update. */
    @Nullable
    public Integer getLane(@NotNull GraphElement element) {
        return lanes.get(element);
    }

    private static int freeLane(@NotNull List<Object> reserved) {
        for (int i = 0; i < reserved.size(); i++) {
            if (reserved.get(i) == null) {
                return i;
            }
        }
        reserved.add(null);
        return reserved.size() - 1;
    }
}
