package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides what to do when a feature's base branch has been rewritten since the feature started.
 */
public interface FinishStrategy {
    /**
     * Whether the feature should be rebased from its earlier base onto the rewritten base.
     */
    boolean handleDivergedBase(@NotNull GitRef base) throws OperationFailedException;
}
