package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether the log entries are taken, given the context they were loaded in.
 */
@FunctionalInterface
public interface LogPredicate {
    /**
     * Takes everything.
     */
    LogPredicate ALL = (entries, context) -> true;

    boolean matches(@NotNull List entries, @Nullable Object context);
}
