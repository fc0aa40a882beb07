package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a commit stands towards the subtrees of its repository: the subtree prefixes the
 * repository tracks and those whose history the commit belongs to. A commit that belongs to no
 * subtree is in the main history ("plain"). Two statuses are equal when they name the same
 * prefixes, whatever commit they were taken for.
 */
public final class BranchStatus {

    /** No subtrees are tracked: every commit is in the main history. */
    public static final BranchStatus NONE = new BranchStatus(Collections.emptySet(), Collections.emptySet(), null);
    public static final BranchStatus EMPTY = NONE;

    @NotNull
    private final Set<RepoPath> trackedPrefixes;
    @NotNull
    private final Set<RepoPath> subtreePrefixes;
    @Nullable
    private final CommitId commitId;

    /**
     * @param trackedPrefixes the subtree prefixes of the repository
     * @param subtreePrefixes those of them whose history contains the commit
     * @param commitId        the commit, null if none was given
     */
    public BranchStatus(@NotNull Set<RepoPath> trackedPrefixes, @NotNull Set<RepoPath> subtreePrefixes, @Nullable CommitId commitId) {
        this.trackedPrefixes = Collections.unmodifiableSet(new LinkedHashSet<>(trackedPrefixes));
        this.subtreePrefixes = Collections.unmodifiableSet(new LinkedHashSet<>(subtreePrefixes));
        this.commitId = commitId;
    }

    /**
     * Whether the status is known and, unless plainAllowed is set, belongs to a subtree.
     */
    public static boolean isValid(@Nullable BranchStatus status, boolean plainAllowed) {
        return status != null && (plainAllowed || !status.isPlain());
    }

    public static boolean matches(@Nullable BranchStatus status, boolean plainAllowed) {
        return isValid(status, plainAllowed);
    }

    /** Whether both statuses name the same subtree prefixes. */
    public static boolean matches(@Nullable BranchStatus first, @Nullable BranchStatus second) {
        return Objects.equals(first, second);
    }

    /**
     * Whether the status belongs to a subtree; with unique set, to exactly one.
     */
    public static boolean isSubtree(@Nullable BranchStatus status, boolean unique) {
        return status != null && (unique ? status.subtreePrefixes.size() == 1 : !status.isPlain());
    }

    @NotNull
    public Set<RepoPath> getTrackedPrefixes() {
        return trackedPrefixes;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    /** Whether no subtree is tracked. */
    public boolean isEmpty() {
        return trackedPrefixes.isEmpty() && subtreePrefixes.isEmpty();
    }

    /** Whether the commit belongs to no subtree. */
    public boolean isPlain() {
        return subtreePrefixes.isEmpty();
    }

    public boolean isInMainHistory() {
        return isPlain();
    }

    /** Whether the single subtree the commit belongs to cannot be told. */
    public boolean isPrefixMissing() {
        return subtreePrefixes.size() != 1;
    }

    /**
     * Whether no single subtree can be split off along the commit: it belongs to none or to
     * several.
     */
    public boolean isRestricted() {
        return isPrefixMissing();
    }

    /**
     * Branches of a subtree are locked: they are not compared, changed or moved like those of the
     * main history.
     */
    public boolean isLocked() {
        return !isPlain();
    }

    /**
     * The prefix of the subtree the commit belongs to. If it belongs to several, null when unique
     * is set, else the first of them; null if it belongs to none.
     */
    @Nullable
    public RepoPath getSubtreePath(boolean unique) {
        if (subtreePrefixes.isEmpty() || unique && subtreePrefixes.size() > 1) {
            return null;
        }
        return subtreePrefixes.iterator().next();
    }

    @Nullable
    public RepoPath getRepoPath(boolean unique) {
        return getSubtreePath(unique);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BranchStatus)) {
            return false;
        }
        final BranchStatus other = (BranchStatus) o;
        return trackedPrefixes.equals(other.trackedPrefixes) && subtreePrefixes.equals(other.subtreePrefixes);
    }

    @Override
    public int hashCode() {
        return 31 * trackedPrefixes.hashCode() + subtreePrefixes.hashCode();
    }

    @Override
    public String toString() {
        return "BranchStatus" + subtreePrefixes;
    }
}
