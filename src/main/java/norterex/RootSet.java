/*
 * An immutable pair of root commit ids and root ref patterns, built once from caller sets and then
 * read through its two getters.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The starting points of a log graph: root commit ids and the ref patterns they came from.
 */
public final class RootSet {

    @NotNull
    private final Set<CommitId> rootIds;
    @NotNull
    private final Set<RefPattern> rootRefs;

    public RootSet(@NotNull Set<CommitId> rootIds, @NotNull Set<RefPattern> rootRefs) {
        // Both sets are copied into LinkedHashSets, which drops duplicates and keeps the caller's
        // iteration order. Later changes to the caller's sets don't show here.
        this.rootIds = Collections.unmodifiableSet(new LinkedHashSet<>(rootIds));
        this.rootRefs = Collections.unmodifiableSet(new LinkedHashSet<>(rootRefs));
    }

    @NotNull
    public Set<CommitId> getRootIds() {
        return rootIds;
    }

    @NotNull
    public Set<RefPattern> getRootRefs() {
        return rootRefs;
    }

    @Override
    public String toString() {
        // Lists the ref patterns in full but gives only the count of ids.
        return "roots(" + rootRefs + ", " + rootIds.size() + " ids)";
    }
}
