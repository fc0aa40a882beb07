package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the files a stash is saved for, and whether untracked files go into it.
 */
abstract class StashSelectionBase {
    private final boolean includeUntracked;

    protected StashSelectionBase(boolean includeUntracked) {
        this.includeUntracked = includeUntracked;
    }

    /** The files, by path. */
    protected abstract Set getStashes();

    /** E.g. "Stash 3 files, including untracked files." */
    @NotNull
    public String getDescription() {
        final int count = getStashes().size();
        return "Stash " + count + (count == 1 ? " file" : " files") + (includeUntracked ? ", including untracked files." : ".");
    }
}
