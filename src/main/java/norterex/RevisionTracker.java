package norterex;

import java.util.List;

/**
 * Follows the node being fetched and finds the commits its new commit builds on: the node's own
 * commit, the commit its copy source points to, and further commits merged into it.
 */
public interface RevisionTracker extends SvnEditor {

    void setTree(CommitEntry tree);

    ObjectRef2 getNodeRevision();

    ObjectRef2 getBaseRevision();

    /**
     * The merged commits (ObjectRef2) found for the current node.
     */
    List getPendingChanges();
}
