package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

/**
 * The commits a log is loaded from, with the flags of the load.
 */
public final class LogLoadResult {

    @NotNull
    private final Collection roots;
    private final int flags;

    public LogLoadResult(@NotNull Collection roots, int flags) {
        this.roots = Collections.unmodifiableCollection(new LinkedHashSet(roots));
        this.flags = flags;
    }

    /** The root commits, each a {@link CommitId}. */
    @NotNull
    public Collection getRoots() {
        return roots;
    }

    public int getFlags() {
        return flags;
    }
}
