package norterex;

import java.util.Comparator;

/**
 * The order of the nodes of the repositories tree.
 */
public interface NodeSorting extends Comparator<RepositoryTreeNode> {
}
