/*
 * Wraps an optional matcher. BranchCache treats a change from some matcher to none as lifting the
 * topological limit.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class CommitMatchFilter {
    private final CommitMatcher matcher;

    public CommitMatchFilter(@Nullable CommitMatcher matcher) {
        this.matcher = matcher;
    }

    @Nullable
    public CommitMatcher getMatcher() {
        return this.matcher;
    }
}
