package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides how a local branch may be brought in line with its diverged or advanced remote branch,
 * e.g. by asking the user.
 */
public interface DivergenceResolver {
    boolean canFastForward(@NotNull RefName3 localBranch, @NotNull RefName3 remoteBranch) throws GitException2;

    boolean canRebase(@NotNull RefName3 localBranch, @NotNull RefName3 remoteBranch) throws GitException2;

    boolean canMerge(@NotNull RefName3 localBranch, @NotNull RefName3 remoteBranch) throws GitException2;
}
