package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs pointing at one commit, as one row of the ref list. The refs are sorted by their short
 * names when the row is resolved.
 */
public final class CommitRefs implements ResolvableRefs {

    @NotNull
    private final CommitId commitId;
    @NotNull
    private final RefOperations operations;
    private final List<GitRef> refs = new ArrayList<>();
    private long sortKey;
    private List<GitRef> resolved;
    /** The details of the commit, null until they were loaded. */
    @Nullable
    private volatile GitCommitInfo commit;

    public CommitRefs(@NotNull CommitId commitId, @NotNull RefOperations operations) {
        this.commitId = commitId;
        this.operations = operations;
    }

    /**
     * Resolves the row right away instead of when the list is resolved.
     */
    public static void prepare(@NotNull CommitRefs row) {
        row.resolve();
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /** The details of the commit, null while they are not loaded. */
    @Nullable
    public GitCommitInfo getCommit() {
        return commit;
    }

    public void setCommit(@Nullable GitCommitInfo commit) {
        this.commit = commit;
    }

    void add(@NotNull GitRef ref) {
        if (!refs.contains(ref)) {
            refs.add(ref);
            resolved = null;
        }
    }

    void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public long getSortKey() {
        return sortKey;
    }

    @Override
    public synchronized void resolve() {
        if (resolved == null) {
            resolved = Collections.unmodifiableList(GitRef.sortByShortName(refs));
        }
    }

    boolean isEmpty() {
        return refs.isEmpty();
    }

    @Override
    public String toString() {
        return commitId + " " + refs;
    }
}
