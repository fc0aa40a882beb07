package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits the nodes of the commit graph once: lets both trackers see each node and collects a ref
 * row for every commit that refs point at.
 */
final class RefCollectTask {

    private final Map startRefs;
    private final Map rowsByCommit;
    private final RefOperations operations;
    private final ParentWalker nodeTable;
    private final List rows;
    private final CommentGraph refsByCommit;
    private final RefState pages;
    @Nullable
    private final Map tags;
    private final Tracker firstTracker;
    private final Tracker secondTracker;

    RefCollectTask(Map startRefs, Map rowsByCommit, RefOperations operations, ParentWalker nodeTable, List rows,
                   CommentGraph refsByCommit, RefState pages, @Nullable Map tags, Tracker firstTracker,
                   Tracker secondTracker) {
        this.startRefs = startRefs;
        this.rowsByCommit = rowsByCommit;
        this.operations = operations;
        this.nodeTable = nodeTable;
        this.rows = rows;
        this.refsByCommit = refsByCommit;
        this.pages = pages;
        this.tags = tags;
        this.firstTracker = firstTracker;
        this.secondTracker = secondTracker;
    }

    /**
     * Handles the node of one commit; returns whether either tracker still waits for more nodes.
     */
    public boolean visit(@NotNull Object node, @NotNull CommitId commitId) {
        final boolean first = firstTracker.release(node, commitId);
        final boolean second = secondTracker.release(node, commitId);

        final Set refs = refsByCommit.getRefs(commitId);
        if (!refs.isEmpty()) {
            CommitRefs row = (CommitRefs) rowsByCommit.get(commitId);
            if (row == null) {
                row = new CommitRefs(commitId, operations);
                row.setSortKey(rows.size());
                rowsByCommit.put(commitId, row);
                rows.add(row);
            }
            for (Object ref : refs) {
                row.add((GitRef) ref);
            }
        }
        return first || second;
    }
}
