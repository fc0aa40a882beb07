package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * A commit of the graph walk with the bookkeeping of {@link CommitWalker}: parents still to be
 * reported, children waiting on it, and the labels it carries.
 */
final class GraphNode extends RevCommit {

    boolean visited;
    // Visit order, which breaks ties between commits of the same time.
    int number;
    ChangeLink[] links;
    GraphNode firstParent;
    Set labels;
    // Parents not reported yet.
    final List parents = new ArrayList();
    final Set children = new HashSet();
    // All parents in commit order, as object ids.
    final List parentOrder = new ArrayList();

    GraphNode(AnyObjectId id) {
        super(id);
    }

    // Commit time in milliseconds.
    long getTime() {
        return getCommitTime() * 1000L;
    }
}
