package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the rows of excluded commits from a laid-out ref list, in place.
 */
final class RefRowProcessor {

    @NotNull
    private final RefExclusions exclusions;

    RefRowProcessor(@NotNull RefExclusions exclusions) {
        this.exclusions = exclusions;
    }

    void apply(@NotNull List rows) {
        rows.removeIf(exclusions::isExcluded);
    }
}
