package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The filter of a blame view that follows renames: which earlier names of the file are shown.
 */
public final class BlameFilterOptions {

    private final TreeFilterSource filterSource;

    public BlameFilterOptions(@NotNull TreeFilterSource filterSource) {
        this.filterSource = filterSource;
    }

    @NotNull
    public TreeFilterSource getFilterSource() {
        return filterSource;
    }
}
