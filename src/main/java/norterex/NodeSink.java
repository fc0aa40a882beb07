package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Makes the node objects a graph walk fills.
 */
interface NodeSink {

    RevCommit newNode(AnyObjectId id);
}
