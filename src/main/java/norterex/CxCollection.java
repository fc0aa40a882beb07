package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit groups computed in one pass, looked up by a commit's group key (its id).
 */
public interface CxCollection {

    @Nullable
    Object get(@NotNull CommitId groupKey);
}
