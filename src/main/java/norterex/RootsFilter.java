package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which commits a log is loaded from: the given roots, with or without the refs of the
 * repository, less the excluded commits.
 */
public abstract class RootsFilter {

    @NotNull
    private final Set roots;
    private final boolean includeRefs;
    @NotNull
    private final Set excluded;

    protected RootsFilter(@NotNull Set roots, boolean includeRefs, @NotNull Set excluded) {
        this.roots = Collections.unmodifiableSet(new HashSet(roots));
        this.includeRefs = includeRefs;
        this.excluded = Collections.unmodifiableSet(new HashSet(excluded));
    }

    @NotNull
    public final Set getRoots() {
        return roots;
    }

    public final boolean isIncludeRefs() {
        return includeRefs;
    }

    @NotNull
    public final Set getExcluded() {
        return excluded;
    }

    /** The roots to load for the loading context. */
    @NotNull
    public abstract LogLoadResult loadFiltered(@NotNull Object context);
}
