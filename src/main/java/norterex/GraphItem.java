package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a history graph: a commit (or an uncommitted state without commit) with the branch
 * labels that point to it.
 */
public abstract class GraphItem {
    @Nullable
    private final CommitId commit;
    private final List<GraphBranchLabel> branches = new ArrayList<>();
    private boolean initialized;

    protected GraphItem(@Nullable CommitId commit) {
        this.commit = commit;
    }

    /**
     * Completes the item after construction; runs once.
     */
    protected void initialize() {
        initialized = true;
    }

    protected final boolean isInitialized() {
        return initialized;
    }

    @Nullable
    public CommitId getCommit() {
        return commit;
    }

    /**
     * The revision information of the commit; null for items without commit.
     */
    @Nullable
    public abstract RevisionInfo getInfo();

    /**
     * The repository path the item belongs to; the root for the main repository.
     */
    @NotNull
    public abstract RepoPath getPath();

    /**
     * Whether the item is the working copy's current (checked out) one.
     */
    public abstract boolean isHead();

    /**
     * Whether an operation is active on the item, e.g. it is being edited.
     */
    public boolean hasActiveItem() {
        return false;
    }

    protected final void addBranch(@NotNull GraphBranchLabel branch) {
        branches.add(branch);
    }

    /**
     * The branch labels of the item; closed branches only when asked for.
     */
    @NotNull
    public List<GraphBranchLabel> getBranches(boolean includeClosed) {
        if (includeClosed) {
            return Collections.unmodifiableList(branches);
        }
        final List<GraphBranchLabel> open = new ArrayList<>();
        for (GraphBranchLabel branch : branches) {
            if (!branch.isClosed()) {
                open.add(branch);
            }
        }
        return open;
    }
}
