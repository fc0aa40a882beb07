/*
 * Holds only a static factory; each call to defaultMatcher builds a new StatusFilter from three
 * fresh status sets.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Common status matchers.
 */
public final class StatusMatchers {

    /**
     * Private, so the class is never instantiated and serves only its static method.
     */
    private StatusMatchers() {
    }

    /**
     * Matches the files with any change: in the index, in the working tree, or untracked.
     */
    @NotNull
    public static StatusMatcher defaultMatcher() {
        // The sets are passed in order: index statuses, index status types, then working tree
        // status types, with both trailing flags false; new sets on each call mean callers never
        // share them.
        return new StatusFilter(
                new HashSet<>(Arrays.asList(IndexStatus.conflicted, IndexStatus.removed, IndexStatus.added,
                                            IndexStatus.intentToAdd, IndexStatus.modified)),
                new HashSet<>(Arrays.asList(IndexStatusType.MISSING, IndexStatusType.UNTRACKED, IndexStatusType.MODIFIED,
                                            IndexStatusType.ASSUMED_MODIFIED, IndexStatusType.DELETED)),
                new HashSet<>(Arrays.asList(WorkingTreeStatusType.MISSING, WorkingTreeStatusType.MODIFIED)),
                false, false);
    }
}
