package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of one commit while {@link TopoFilter} processes the graph.
 */
final class TopoNode {
    final CommitId commitId;
    /** Position in the input, -1 until the commit itself is built. */
    int order = -1;
    boolean determined;
    boolean done;
    boolean visited;
    boolean matches;
    boolean needsReport;
    /** The group that collects this node's members. */
    final MergeGroup group = new MergeGroup(this);
    /** The groups of the parents, in the order of parentEdges. */
    final List<MergeGroup> groups = new ArrayList<>();
    final List<ParentEdge> parentEdges = new ArrayList<>();
    /** Parents that are not done yet and merge into this node. */
    final Set<TopoNode> pendingParents = new HashSet<>();
    final List<TopoNode> childNodes = new ArrayList<>();
    /** The child this node merges into: the first child that reached it. */
    TopoNode mergedInto;
    MergeLevel mergeLevel;
    GraphRowNode treeNode;
    GraphRowNode builtNode;

    TopoNode(CommitId commitId) {
        this.commitId = commitId;
    }

    void addParent(TopoNode parent, int index) {
        parentEdges.add(new ParentEdge(parent, index));
        groups.add(parent.group);
        parent.childNodes.add(this);
        if (parent.mergedInto == null) {
            parent.mergedInto = this;
            pendingParents.add(parent);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(commitId);
    }
}
