package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Work done while a read or write lock is held; its result is handed back to the caller.
 */
@FunctionalInterface
public interface ReadWriteAction {
    @Nullable
    Object run();
}
