package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state one run of a rebase view's log works with: the refs, the selected refs, the failure of
 * the run if any, the sort order, the tree walk and the limits of the walk.
 */
public final class RunContext {
    @NotNull
    private final RefDatabase refs;
    @NotNull
    private final Set selectedRefs;
    @Nullable
    private final OperationFailedException failure;
    @NotNull
    private final SortOrder order;
    @NotNull
    private final TreeWalkContext walkContext;
    private final boolean lenient;
    @Nullable
    private final RenameFollower renameFollower;
    private final int skip;
    private final long maxTime;
    private final int maxCount;

    /**
     * @param skip     the number of commits left out at the start
     * @param maxTime  commits after this time are left out
     * @param maxCount the most commits shown, 0 for no limit
     */
    public RunContext(@NotNull RefDatabase refs, @NotNull Set selectedRefs, @Nullable OperationFailedException failure, @NotNull SortOrder order,
                      @NotNull TreeWalkContext walkContext, boolean lenient, @Nullable RenameFollower renameFollower, int skip, long maxTime,
                      int maxCount) {
        this.refs = refs;
        this.selectedRefs = Collections.unmodifiableSet(new HashSet(selectedRefs));
        this.failure = failure;
        this.order = order;
        this.walkContext = walkContext;
        this.lenient = lenient;
        this.renameFollower = renameFollower;
        this.skip = skip;
        this.maxTime = maxTime;
        this.maxCount = maxCount;
    }

    @NotNull
    public RefDatabase getRefs() {
        return refs;
    }

    @NotNull
    public Set getSelectedRefs() {
        return selectedRefs;
    }

    @Nullable
    public OperationFailedException getFailure() {
        return failure;
    }

    @NotNull
    public SortOrder getOrder() {
        return order;
    }

    @NotNull
    public TreeWalkContext getWalkContext() {
        return walkContext;
    }

    public boolean isLenient() {
        return lenient;
    }

    @Nullable
    public RenameFollower getRenameFollower() {
        return renameFollower;
    }

    public int getSkip() {
        return skip;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
