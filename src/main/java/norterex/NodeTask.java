package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work on a commit net that runs while the net is locked; it gives a result to the caller.
 */
@FunctionalInterface
public interface NodeTask {

    @Nullable
    Object run(@NotNull NetContext context);
}
