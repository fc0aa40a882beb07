package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph of a repository as the log builders read it: the refs and what is known about
 * them, the branch status of commits, and walks over the graph's nodes.
 */
public interface CommitGraphView {

    @NotNull
    RepositoryFacade getFacade();

    /** The number of commits in the graph. */
    int getCommitCount();

    /** The commit the ref points to, null when it does not resolve. */
    @Nullable
    CommitId commitOf(@NotNull GitRef ref);

    /** What is known about the branch and the branch it tracks, null for no branch. */
    @Nullable
    BranchDetails getCommitInfo(@NotNull GitRef ref);

    @Nullable
    RefTrackingInfo infoOf(@NotNull GitRef ref);

    /** The branches that contain the commit. */
    @NotNull
    BranchStatus statusOf(@NotNull CommitId commit);

    /** Tells the listener about the commits reachable from the roots, now and when they change. */
    void register(@NotNull Set<CommitId> roots, @NotNull ViewListener listener);

    /**
     * Visits the nodes reachable from the starts, each with the nodes still to visit, until the
     * visitor returns false.
     */
    void scan(@NotNull Collection<CommitId> starts, @NotNull BiPredicate<NodeRef, Collection<NodeRef>> visitor);

    /** The number of commits the node stands for. */
    int countCommits(@NotNull NodeRef node);

    /** Hands the node's commits to the consumer, in order, until it returns false. */
    void forEachCommit(@NotNull NodeRef node, @NotNull Predicate<CommitId> consumer);

    /** The graph's node of the commit, null when the graph has none for it. */
    @Nullable
    NodeRef findNode(@NotNull CommitId commit);

    /** The ids of all commits the graph was built from. */
    @NotNull
    Set<CommitId> getKnownCommits();
}
