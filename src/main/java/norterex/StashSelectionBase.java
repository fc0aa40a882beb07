package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the repositories a stash is saved for, and whether untracked files go into it.
 */
abstract class StashSelectionBase {
    private final boolean includeUntracked;

    protected StashSelectionBase(boolean includeUntracked) {
        this.includeUntracked = includeUntracked;
    }

    /** The repositories, by path. */
    protected abstract Set getStashes();

    /** E.g. "Stash 3 repositories, including untracked files." */
    @NotNull
    public String getDescription() {
        final int count = getStashes().size();
        return "Stash " + count + (count == 1 ? " repository" : " repositories") + (includeUntracked ? ", including untracked files." : ".");
    }
}
