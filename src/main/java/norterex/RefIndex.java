package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository at the time a snapshot was taken, for fast lookups.
 */
public final class RefIndex {
    @NotNull
    private final Set refs;

    private RefIndex(@NotNull Set refs) {
        this.refs = refs;
    }

    @NotNull
    public static RefIndex of(@NotNull RefSet refs) {
        return new RefIndex(new HashSet(refs.getRefs()));
    }

    public boolean contains(@NotNull Object ref) {
        return refs.contains(ref);
    }

    @NotNull
    public Set getRefs() {
        return Collections.unmodifiableSet(refs);
    }
}
