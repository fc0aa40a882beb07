/*
 * Walks log entries from newest to oldest and follows only the first-parent chain from the head,
 * to find the commits a rewrite must replay. Every entry seen adds parent-to-child edges to the
 * shared graph for the later multiple-children check. Chain commits go into collected, and also
 * into visited unless the walk stops at the last pending destination. Returning false ends the
 * walk.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;

class RewriteCollector implements LogCommandEntryHandler {
    final LocalHgRepository repository;
    final CommentGraph graph;
    final Set pending;
    final List collected;
    final boolean fullRange;
    final List visited;
    
    private CommitId nextCommit;

    RewriteCollector(LocalHgRepository repository, CommentGraph cg, Set pending, List collected, boolean fullRange, List visited) throws OperationFailedException {
        this.repository = repository;
        this.graph = cg;
        this.pending = pending;
        this.collected = collected;
        this.fullRange = fullRange;
        this.visited = visited;

        nextCommit = repository.requireHead();
    }

    public boolean handleLogEntry(HgChangeset logEntry) throws OperationFailedException {
        CommitId self = logEntry.getRevision();
        CommitId parent = logEntry.getFirstParent();

        if (parent != null) {
            // record all parent/child relations (used later to check for commits with multiple descendants)
            graph.put(parent, self);
            CommitId merge = logEntry.getSecondParent();
            if (merge != null) {
                graph.put(merge, self);
            }

            // Commits off the first-parent chain are skipped here, but their edges above are still
            // recorded.
            if (!Objects.equals(self, nextCommit)) {
                return true;
            }

            nextCommit = parent;

            pending.remove(self);
            collected.add(self);

            // Without the full-range flag, the last destination is collected but neither
            // merge-checked nor added to visited, so it is not replayed.
            if (pending.isEmpty() && !fullRange) {
                return false;
            }

            if (merge != null) {
                throw new OperationFailedException("Can't rewrite merge commit " + CommitIdFormat.shorten(logEntry.getRevision()) + ".");
            }

            visited.add(self);
            // The walk continues only while some destination is still unreached.
            return !pending.isEmpty();
        } else {
            // A root commit off the first-parent chain is skipped; one on the chain aborts the
            // whole rewrite.
            if (!Objects.equals(self, nextCommit)) {
                return true;
            }
            throw new OperationFailedException("Can't rewrite the initial commit.");
        }
    }
}
