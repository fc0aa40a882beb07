package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the refs of a branch cache; the same as a RefGraphCache, which keeps no state.
 */
final class RefCollector {

    private final RefGraphCache cache = new RefGraphCache();

    void collect(@NotNull CommitId head, @NotNull DirState state) {
        cache.update(head, state);
    }
}
