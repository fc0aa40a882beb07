/*
 * Bundles the repository and the ref-related inputs for building the log graph into one object
 * whose fields are all set once by the constructor.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphContext {
    private final RootedRepository repository;
    private final boolean includeStashes;
    private final GitRef currentRef;
    private final Set visibleRefs;
    private final RepositoryConfig refFilter;
    private final BranchState headRef;
    private final Map labelMap;
    private final Set hiddenRefs;
    private final boolean sorted;
    private final RefStatusSnapshot settings;

    public GraphContext(@NotNull RootedRepository repository, boolean includeStashes, @Nullable GitRef currentRef, @NotNull Set visibleRefs, @NotNull RepositoryConfig refFilter, @Nullable BranchState headRef, @NotNull Map labelMap, @NotNull Set hiddenRefs, boolean sorted, @NotNull RefStatusSnapshot settings) {
        this.repository = repository;
        this.includeStashes = includeStashes;
        this.currentRef = currentRef;
        this.visibleRefs = visibleRefs;
        this.refFilter = refFilter;
        this.headRef = headRef;
        this.labelMap = labelMap;
        this.hiddenRefs = hiddenRefs;
        this.sorted = sorted;
        this.settings = settings;
    }

    @NotNull
    public Set getVisibleRefs() {
        // Returns a read-only view of the set passed to the constructor, not a copy, so any later
        // change the caller makes to that set shows through here.
        return Collections.unmodifiableSet(this.visibleRefs);
    }

    @NotNull
    public Map getLabelMap() {
        // Also a read-only view rather than a copy; writes through it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(this.labelMap);
    }

    @NotNull
    public Set getHiddenRefs() {
        // Same view behaviour as getVisibleRefs, applied to the hidden set.
        return Collections.unmodifiableSet(this.hiddenRefs);
    }

    public boolean isSorted() {
        return this.sorted;
    }

    @NotNull
    public RefStatusSnapshot getSettings() {
        // Returned as is, with no read-only wrapper.
        return this.settings;
    }
}
