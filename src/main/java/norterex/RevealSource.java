/*
 * Supplies what CommitReveal needs: the target set stamped on each revelation, a test of whether a
 * revelation can be revealed directly, and the background step that does the work otherwise.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevealSource {
    @NotNull
    SetDescriptor getTarget();

    boolean canReveal(@NotNull Revelation revelation);

    @Nullable
    Runnable createRevealTask(@NotNull Revelation revelation,
                              @NotNull ProgressDisplay commitOptions,
                              @NotNull ProgressMonitor monitor) throws OperationFailedException;
}
