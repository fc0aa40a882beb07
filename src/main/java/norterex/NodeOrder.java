package norterex;

import java.util.Comparator;

/**
 * Reporting order of graph nodes: older commits first, then by visit order.
 */
final class NodeOrder {

    static final Comparator<GraphNode> ORDER = Comparator.comparingLong(GraphNode::getTime).thenComparingInt(node -> node.number);

    private NodeOrder() {
    }
}
