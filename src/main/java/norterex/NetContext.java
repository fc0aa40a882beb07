package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a task or processor on a commit net works with: the net, locked for the time of the call,
 * and read as the commit graph of its repository (its refs, the branch details and the nodes).
 */
public final class NetContext implements CommitGraphView {

    @NotNull
    private final CommitNet net;

    NetContext(@NotNull CommitNet net) {
        this.net = net;
    }

    @NotNull
    public CommitNet getNet() {
        return net;
    }

    /**
     * The refs the net was last updated with, with the HEAD commit and branch.
     */
    @NotNull
    public RefDatabase getState() {
        return net.refs.getRefStore();
    }

    @NotNull
    @Override
    public RepositoryFacade getFacade() {
        return net.refs;
    }

    @Override
    public int getCommitCount() {
        return net.getNodeCount();
    }

    @Nullable
    @Override
    public CommitId commitOf(@NotNull GitRef ref) {
        return net.refs.resolve(ref);
    }

    @Nullable
    @Override
    public BranchDetails getCommitInfo(@NotNull GitRef ref) {
        return net.branchDetails.get(ref);
    }

    /**
     * The branch the ref is compared with and how many commits it is ahead and behind, from the
     * branch details of the last update; null for a ref without details.
     */
    @Nullable
    @Override
    public RefTrackingInfo infoOf(@NotNull GitRef ref) {
        final BranchDetails info = net.branchDetails.get(ref);
        if (info == null) {
            return null;
        }
        final GitRef upstream = info.getTraceRef() != null ? info.getTraceRef() : info.getTrackedRef();
        return new RefTrackingInfo() {
            @Nullable
            @Override
            public GitRef getUpstream() {
                return upstream;
            }

            @Nullable
            @Override
            public Integer getAhead() {
                return upstream != null ? info.getFirstCount() : null;
            }

            @Nullable
            @Override
            public Integer getBehind() {
                return upstream != null ? info.getSecondCount() : null;
            }
        };
    }

    /**
     * The tracked subtree prefixes of the commit's state and those of them the commit contains;
     * NONE for a commit the net has no node for.
     */
    @NotNull
    @Override
    public BranchStatus statusOf(@NotNull CommitId commit) {
        final CacheNode node = net.nodes.getNodeByCommit(commit);
        if (node == null) {
            return BranchStatus.NONE;
        }
        final Set<RepoPath> trackedPrefixes = net.prefixIndex.stateOf(node).getPrefixes();
        final Set<RepoPath> containing = new HashSet<>();
        for (RepoPath prefix : trackedPrefixes) {
            if (net.prefixIndex.hasPrefix(node, prefix)) {
                containing.add(prefix);
            }
        }
        return new BranchStatus(trackedPrefixes, containing, node.getCommitId());
    }

    /**
     * Tells the listener about the commits reachable from the roots as the net holds them now,
     * newest first, until it asks to stop; then that it is finished.
     */
    @Override
    public void register(@NotNull Set<CommitId> roots, @NotNull ViewListener listener) {
        scan(roots, (node, pending) -> {
            final CacheNode cacheNode = net.nodes.getNodeByCommit(node.getKey());
            final CacheNode[] parents = cacheNode != null ? CacheNode.getParents(cacheNode) : new CacheNode[0];
            final CommitId[] parentIds = new CommitId[parents.length];
            for (int i = 0; i < parents.length; i++) {
                parentIds[i] = parents[i].getCommitId();
            }
            return listener.commitFound(node.getKey(), parentIds);
        });
        listener.finished();
    }

    /**
     * Visits each node reachable from the starts once, the starts first and then the parents of
     * every visited node, until the visitor returns false.
     */
    @Override
    public void scan(@NotNull Collection<CommitId> starts, @NotNull BiPredicate<NodeRef, Collection<NodeRef>> visitor) {
        final Deque<NodeRef> pending = new ArrayDeque<>();
        final Set<CommitId> seen = new HashSet<>();
        for (CommitId start : starts) {
            final NodeRef node = findNode(start);
            if (node != null && seen.add(node.getKey())) {
                pending.add(node);
            }
        }
        while (!pending.isEmpty()) {
            final NodeRef node = pending.removeFirst();
            if (!visitor.test(node, Collections.unmodifiableCollection(pending))) {
                return;
            }
            final CacheNode cacheNode = net.nodes.getNodeByCommit(node.getKey());
            if (cacheNode == null) {
                continue;
            }
            for (CacheNode parent : CacheNode.getParents(cacheNode)) {
                if (seen.add(parent.getCommitId())) {
                    pending.add(new Ref(parent));
                }
            }
        }
    }

    /**
     * Every node of the net stands for one commit.
     */
    @Override
    public int countCommits(@NotNull NodeRef node) {
        return 1;
    }

    @Override
    public void forEachCommit(@NotNull NodeRef node, @NotNull Predicate<CommitId> consumer) {
        consumer.test(node.getKey());
    }

    @Nullable
    @Override
    public NodeRef findNode(@NotNull CommitId commit) {
        final CacheNode node = net.nodes.getNodeByCommit(commit);
        return node != null ? new Ref(node) : null;
    }

    @NotNull
    @Override
    public Set<CommitId> getKnownCommits() {
        return net.getKnownCommits();
    }

    /**
     * The nearest commit both commits can reach, found by walking back from both at once; null when
     * their histories do not meet in the net.
     */
    @Nullable
    public CommitId findMergeBase(@NotNull CommitId first, @NotNull CommitId second) {
        if (first.equals(second)) {
            return first;
        }
        final Set<CommitId> reachableFromFirst = new HashSet<>();
        scan(Collections.singleton(first), (node, pending) -> reachableFromFirst.add(node.getKey()) || true);
        final List<CommitId> found = new ArrayList<>(1);
        scan(Collections.singleton(second), (node, pending) -> {
            if (reachableFromFirst.contains(node.getKey())) {
                found.add(node.getKey());
                return false;
            }
            return true;
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A node of the net as the views refer to it: its commit and its index.
     */
    private static final class Ref implements NodeRef {
        @NotNull
        private final CacheNode node;

        Ref(@NotNull CacheNode node) {
            this.node = node;
        }

        @NotNull
        @Override
        public CommitId getKey() {
            return node.getCommitId();
        }

        @Override
        public int getIndex() {
            return node.getIndex();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Ref && ((Ref) obj).node.getCommitId().equals(node.getCommitId());
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(node.getCommitId());
        }

        @Override
        public String toString() {
            return String.valueOf(node.getCommitId());
        }
    }
}
