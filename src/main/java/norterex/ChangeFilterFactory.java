package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes change filters.
 */
public final class ChangeFilterFactory {

    private ChangeFilterFactory() {
    }

    /**
     * The filter that accepts every change.
     */
    @NotNull
    public static BranchEntryFilter createDefault() {
        return (repository, path, kind) -> true;
    }
}
