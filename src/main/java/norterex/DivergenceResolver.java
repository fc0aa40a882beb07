package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides how a local branch may be brought in line with its diverged or advanced remote branch,
 * e.g. by asking the user.
 */
public interface DivergenceResolver {
    boolean canFastForward(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch) throws OperationFailedException;

    boolean canRebase(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch) throws OperationFailedException;

    boolean canMerge(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch) throws OperationFailedException;
}
