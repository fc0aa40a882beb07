package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a merge that may be in conflict: the commit it stands for, its state and the refs
 * of the merge sides (head, other, ancestor) it was found with.
 */
public interface ConflictEntry {

    @Nullable
    CommitId getCommitId();

    @Nullable
    BranchStatus getStatus();

    boolean isResolved();

    /**
     * The (head, other, ancestor) ref holders of the merge; any of them may be null.
     */
    @NotNull
    List<RefTriple> getRefTriples();
}
