package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which commits of a log graph are shown.
 */
@FunctionalInterface
public interface RevisionFilter {

    /** The filter of a new log: every commit is shown. */
    @NotNull
    static RevisionFilter create() {
        return node -> true;
    }

    boolean accepts(@NotNull GraphRowNode node);
}
