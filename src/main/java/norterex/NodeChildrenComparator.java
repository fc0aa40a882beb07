/*
 * Supplies the children of PathTreeNode items and orders sibling nodes by their path, using
 * case-sensitive path order.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class NodeChildrenComparator implements TreeChildSource<PathTreeNode> {
    final BranchTreeView owner;

    NodeChildrenComparator(BranchTreeView owner) {
        this.owner = owner;
    }

    @Override
    public List getChildren(@Nullable PathTreeNode node) {
        // A null node yields an empty list; otherwise the node's own children list is returned.
        if(node == null)
            return Collections.emptyList();
        return node.children;
    }

    @Override
    public int compare(PathTreeNode node1, PathTreeNode node2) {
        return PathOrder.CASE_SENSITIVE.compare(node1.path, node2.path);
    }
}
