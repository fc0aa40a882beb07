/*
 * Turns each commit the view delivers into a node and passes it to the list consumer, then hands
 * the visitor snapshots of what has been built so far. Builders are kept by commit id, so a commit
 * first met as a parent and later delivered itself is one builder, created by nodeFor and filled
 * by commitFound. The running count decides three things: when filtering stops delivery, when the
 * cached reader is swapped out, and when a snapshot is sent. The caller reads complete[0] once
 * delivery ends; finished() sends the last snapshot.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the log nodes from the commits a repository view delivers: each commit becomes a node,
 * linked to the parents that belong to the graph. Every few hundred commits the visitor gets an
 * interim graph. Delivery stops at the limit condition, or, when filtering, at the maximum number
 * of commits; complete[0] is then cleared.
 */
final class LogViewListener implements ViewListener {

    /**
     * Snapshots go out after commits 500, 1000 and so on; finished() covers any remainder.
     */
    private static final int INTERIM_STEP = 500;

    private final NodeRecorder recorder;
    private final RefSelection selection;
    private final LogRefFilter refFilter;
    private final StandardCommitFactory factory;
    private final Set<CommitId> refCommits;
    @Nullable
    private final CommitId head;
    private final boolean cached;
    /**
     * Shared holder whose reader commitFound may swap partway through, so every read goes through
     * get().
     */
    private final AtomicReference<CommitReader> reader;
    private final LocalGitRepository repository;
    private final CommitReader cachedReader;
    private final ProgressMonitor monitor;
    private final CommentGraph<CommitId, GitRef> refGraph;
    private final Map<GitRef, CommitId> refTargets;
    private final Map<GitRef, TagInfo> tags;
    @Nullable
    private final GitRef headRef;
    private final TreeBuilder tree;
    private final VisitTicket ticket;
    private final GraphVisitor visitor;
    private final RootedRepository root;
    private final ListConsumer nodes;
    private final RootSet roots;
    @Nullable
    private final RefDescriptor target;
    private final GraphSource source;
    private final LazyLogResult logResult;
    private final LogProgress progress;
    @Nullable
    private final Project project;
    private final TagGroupConfig tagGroups;
    private final BranchStatus headStatus;
    @Nullable
    private final LimitCondition limit;
    private final boolean filtering;
    private final int maxFiltered;
    /**
     * One-element array owned by the caller; this listener only ever sets it to false, on cancel,
     * limit or filter cap.
     */
    private final boolean[] complete;

    /**
     * One builder per commit id, whether the id was first seen as a commit or as a parent.
     */
    private final Map<CommitId, CommitBuilder> builders = new HashMap<>();
    /**
     * Counts accepted commits plus the one that trips the filter cap.
     */
    private int count;

    LogViewListener(@NotNull NodeRecorder recorder, @NotNull RefSelection selection, @NotNull LogRefFilter refFilter,
                    @NotNull StandardCommitFactory factory, @NotNull Set<CommitId> refCommits, @Nullable CommitId head,
                    boolean cached, @NotNull AtomicReference<CommitReader> reader, @NotNull LocalGitRepository repository,
                    @NotNull CommitReader cachedReader, @NotNull ProgressMonitor monitor, @NotNull CommentGraph<CommitId, GitRef> refGraph,
                    @NotNull Map<GitRef, CommitId> refTargets, @NotNull Map<GitRef, TagInfo> tags,
                    @Nullable GitRef headRef, @NotNull TreeBuilder tree, @NotNull VisitTicket ticket,
                    @NotNull GraphVisitor visitor, @NotNull RootedRepository root, @NotNull ListConsumer nodes,
                    @NotNull RootSet roots, @Nullable RefDescriptor target, @NotNull GraphSource source,
                    @NotNull LazyLogResult logResult, @NotNull LogProgress progress, @Nullable Project project,
                    @NotNull TagGroupConfig tagGroups, @NotNull BranchStatus headStatus, @Nullable LimitCondition limit,
                    boolean filtering, int maxFiltered, @NotNull boolean[] complete) {
        this.recorder = recorder;
        this.selection = selection;
        this.refFilter = refFilter;
        this.factory = factory;
        this.refCommits = refCommits;
        this.head = head;
        this.cached = cached;
        this.reader = reader;
        this.repository = repository;
        this.cachedReader = cachedReader;
        this.monitor = monitor;
        this.refGraph = refGraph;
        this.refTargets = refTargets;
        this.tags = tags;
        this.headRef = headRef;
        this.tree = tree;
        this.ticket = ticket;
        this.visitor = visitor;
        this.root = root;
        this.nodes = nodes;
        this.roots = roots;
        this.target = target;
        this.source = source;
        this.logResult = logResult;
        this.progress = progress;
        this.project = project;
        this.tagGroups = tagGroups;
        this.headStatus = headStatus;
        this.limit = limit;
        this.filtering = filtering;
        this.maxFiltered = maxFiltered;
        this.complete = complete;
    }

    @Override
    public boolean commitFound(@NotNull CommitId id, @NotNull CommitId[] parents) {
        // Checked before any read, so a cancelled walk reads no further commit.
        if (monitor.isCancelled()) {
            complete[0] = false;
            return false;
        }

        final GitCommitInfo info = reader.get().getCommit(id);
        // Tested before count++, so stopping at the limit leaves count unchanged.
        if (limit != null && limit.isLimitReached(id, info.getCommitTime())) {
            complete[0] = false;
            return false;
        }

        count++;
        // With maxFiltered 3, the fourth commit makes count 4, which exceeds 3, so it is rejected;
        // count stays 4.
        if (filtering && count > maxFiltered) {
            complete[0] = false;
            return false;
        }
        // A cached reader keeps every commit it read; past the maximum the commits are read
        // directly instead, so memory stays bounded.
        if (cached && count == maxFiltered) {
            // Runs once, exactly when count reaches maxFiltered; later commits are read through
            // repository.getRefDb().
            final CommitReader previous = reader.getAndSet(repository.getRefDb());
            // The replaced reader is closed unless it is cachedReader, which this listener never
            // closes.
            if (previous != cachedReader) {
                previous.close();
            }
        }

        // May return a placeholder made earlier for a parent; init fills it in now.
        final CommitBuilder node = nodeFor(id);
        // No path changes are attached, a commit without parents is flagged as a root, and only
        // the head id gets headStatus.
        node.init(new ObjectIdRef(info), new CommitPathChange[0], parents.length == 0, null, null,
                  Objects.equals(id, head) ? headStatus : BranchStatus.NONE, false);
        node.complete();
        // Only the parent ids recorder.add returns are linked, each through nodeFor, so an
        // undelivered parent gets a placeholder.
        for (final CommitId parent : recorder.add(node, parents)) {
            node.addParent(nodeFor(parent));
        }
        nodes.consume(node);

        if (count % INTERIM_STEP == 0) {
            showInterim();
        }
        return true;
    }

    @Override
    public void finished() {
        // When count is a multiple of 500, commitFound has already sent this snapshot; with count
        // 0 no snapshot is sent at all.
        if (count % INTERIM_STEP != 0) {
            showInterim();
        }
    }

    @NotNull
    private CommitBuilder nodeFor(@NotNull CommitId id) {
        CommitBuilder node = builders.get(id);
        if (node == null) {
            // A new builder is marked as ref-bearing when its id is in refCommits, and as head
            // when it equals head.
            node = factory.createCommit(id, true, CommitType.unknown, null, refCommits.contains(id), Objects.equals(id, head));
            builders.put(id, node);
        }
        return node;
    }

    /**
     * Hands the visitor a lazily assembled graph of the nodes built so far, as independent copies.
     */
    private void showInterim() {
        // The consumer's item list is captured now, while assembly waits until the visitor calls
        // the supplier.
        final List<LogCommit> built = (List<LogCommit>) nodes.getItems();
        // ticket.next() gives every snapshot its own ticket.
        visitor.accept(ticket.next(), () -> LogGraphBuilder.assemble(root, built, roots.getRootRefs(), false, target,
                null, tree.isComplete(), Collections.<CommitRowRef>emptySet(), source, refCommits, true, logResult,
                progress, project, tagGroups, headStatus, null, factory, monitor));
    }
}
