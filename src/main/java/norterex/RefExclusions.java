/*
 * Hides ref rows by testing each row's commit against a set of excluded commits.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Commits whose ref rows are not shown.
 */
final class RefExclusions {

    @NotNull
    private final Set excludedCommits;

    /**
     * The given set is kept as is, not copied, so later changes to it apply.
     */
    RefExclusions(@NotNull Set excludedCommits) {
        this.excludedCommits = excludedCommits;
    }

    boolean isExcluded(@NotNull Object row) {
        // Rows of any other type are never excluded.
        return row instanceof CommitRefs && excludedCommits.contains(((CommitRefs) row).getCommitId());
    }
}
