package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether the log entries are taken, given the context they were loaded in. It is the
 * grouping half of a built log graph's lazily computed result.
 */
@FunctionalInterface
public interface LogPredicate extends GroupSettings {
    /**
     * Takes everything.
     */
    LogPredicate ALL = (entries, context) -> true;

    boolean matches(@NotNull List entries, @Nullable Object context);
}
