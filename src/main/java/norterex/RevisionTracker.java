package norterex;

import java.util.List;

/**
 * Follows the node being fetched and finds the commits its new commit builds on: the node's own
 * commit, the commit its copy source points to, and further commits merged into it.
 */
public interface RevisionTracker extends SvnEditor {

    void setTree(CommitEntry tree);

    GitObjectId getNodeRevision();

    GitObjectId getBaseRevision();

    /**
     * The merged commits (GitObjectId) found for the current node.
     */
    List getPendingChanges();
}
