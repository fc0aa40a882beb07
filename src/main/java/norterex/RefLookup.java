package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells what is shown with a commit of the log, e.g. the refs pointing at it.
 */
@FunctionalInterface
public interface RefLookup {

    @Nullable
    CommitMeta lookup(@NotNull CommitId commit);
}
