package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds ref filters.
 */
public final class RefFilters {
    private RefFilters() {
    }

    /** Accepts the refs the set includes and does not exclude. */
    @NotNull
    public static RefFilter of(@NotNull RefSet refs) {
        return ref -> refs.getIncluded().contains(ref) && !refs.getExcluded().contains(ref);
    }
}
