package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings whose whole tree is guarded by one read/write lock; the action runs with the lock held
 * and its result is handed back.
 */
public interface LockableConfig {

    @Nullable
    Object runRead(@NotNull ReadWriteAction action);

    @Nullable
    Object runWrite(@NotNull ReadWriteAction action);
}
